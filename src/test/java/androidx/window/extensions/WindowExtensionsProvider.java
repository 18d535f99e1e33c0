package androidx.window.extensions;

/** Test stand-in: the provider shape KindFunction looks for. */
public class WindowExtensionsProvider {
    public static WindowExtensions getWindowExtensions() {
        return null;
    }
}
