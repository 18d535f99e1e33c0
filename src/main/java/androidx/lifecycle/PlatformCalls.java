/*
 * Thin static wrappers over Android notification, window-inset, surface and image-reader calls,
 * each adding no logic of its own. The SurfaceControl.Builder setters are meant to be applied to
 * one builder before it is built. show, hide and raiseToOverlayLayer only record changes in a
 * Transaction, and those changes take effect once that transaction is applied.
 */
package androidx.lifecycle;

import android.app.NotificationManager;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.WindowInsets;

/**
 * Static wrappers that each make a single platform call.
 */
public abstract class PlatformCalls {
    public static void delegateNotifications(NotificationManager manager) {
        // Hands notification delegation to the package named here; clearNotificationDelegate
        // clears it again by passing null.
        manager.setNotificationDelegate("com.google.android.gms");
    }

    /**
     * Only the bottom edge is nonzero: bottomInsets(48) gives left 0, top 0, right 0, bottom 48.
     */
    public static Insets bottomInsets(int bottom) {
        return Insets.of(0, 0, 0, bottom);
    }

    /**
     * The builder starts as a copy of insets, so any value the caller does not set keeps its
     * current one.
     */
    public static WindowInsets.Builder insetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    public static void clearNotificationDelegate(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }

    public static SurfaceControl.Builder newSurfaceControlBuilder() {
        return new SurfaceControl.Builder();
    }

    public static void nameOverlaySurface(SurfaceControl.Builder builder) {
        builder.setName("Flutter Overlay Surface");
    }

    public static void m() {
    }

    public static void setRgbaFormat(SurfaceControl.Builder builder) {
        builder.setFormat(PixelFormat.RGBA_8888);
    }

    public static Surface newSurface(SurfaceControl control) {
        return new Surface(control);
    }

    public static void setBufferSize(SurfaceControl.Builder builder, int width, int height) {
        builder.setBufferSize(width, height);
    }

    /**
     * With opaque false, transparent pixels in the overlay let the content beneath show through.
     */
    public static void setTranslucent(SurfaceControl.Builder builder) {
        builder.setOpaque(false);
    }

    public static SurfaceControl.Transaction newTransaction() {
        return new SurfaceControl.Transaction();
    }

    public static void show(SurfaceControl.Transaction transaction, SurfaceControl control) {
        transaction.setVisibility(control, true);
    }

    public static void hide(SurfaceControl.Transaction transaction, SurfaceControl control) {
        transaction.setVisibility(control, false);
    }

    public static void raiseToOverlayLayer(SurfaceControl.Transaction transaction, SurfaceControl control) {
        // Layer 1000 puts the overlay above sibling surfaces with lower layers.
        transaction.setLayer(control, 1000);
    }

    /**
     * RGBA_8888 with both GPU usage flags lets the GPU render into each buffer and then sample it
     * as a texture.
     */
    public static ImageReader newOverlayImageReader(int width, int height) {
        // Up to 3 images.
        return ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    }

    /**
     * PRIVATE leaves the buffer layout to the device, so these images suit GPU use but not CPU
     * reads of their pixels.
     */
    public static ImageReader newPrivateImageReader(int width, int height) {
        // Up to 7 images, for GPU sampling only.
        return ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 7,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }
}
