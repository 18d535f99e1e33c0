package androidx.lifecycle;

import android.app.NotificationManager;
import android.graphics.Insets;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

/**
 * Static wrappers that each make a single platform call.
 */
public abstract class w_2 {
    public static void o(NotificationManager manager) {
        // Hands notification delegation to the package named here; x clears it again by passing
        // null.
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static Insets c(int bottom) {
        return Insets.of(0, 0, 0, bottom);
    }

    public static WindowInsets.Builder k(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void x(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }

    public static SurfaceControl.Builder f() {
        return new SurfaceControl.Builder();
    }

    public static void y(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    public static void m() {
    }

    public static void p(SurfaceControl.Builder builder) {
        // Format 1 is PixelFormat.RGBA_8888.
        builder.setFormat(1);
    }

    public static Surface e(SurfaceControl control) {
        return new Surface(control);
    }

    public static void q(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    public static void C(SurfaceControl.Builder builder) {
        builder.setOpaque(false);
    }

    public static SurfaceControl.Transaction g() {
        return new SurfaceControl.Transaction();
    }

    public static void z(SurfaceControl.Transaction transaction, SurfaceControl control) {
        transaction.setVisibility(control, true);
    }

    public static void D(SurfaceControl.Transaction transaction, SurfaceControl control) {
        transaction.setVisibility(control, false);
    }

    public static void s(SurfaceControl.Transaction transaction, SurfaceControl control) {
        // Layer 1000 puts the overlay above sibling surfaces with lower layers.
        transaction.setLayer(control, 1000);
    }

    public static ImageReader w(int width, int height) {
        // RGBA_8888, up to 3 images, usage 768 = GPU sampled image (256) plus GPU color output
        // (512).
        return ImageReader.newInstance(width, height, 1, 3, 768L);
    }

    public static ImageReader d(int width, int height) {
        // Format 34 is ImageFormat.PRIVATE, up to 7 images, usage 256 = GPU sampled image only.
        return ImageReader.newInstance(width, height, 34, 7, 256L);
    }
}
