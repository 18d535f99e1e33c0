package androidx.window.extensions;

/** Test stand-in: lets KindFunction find the window extensions in the test class loader. */
public interface WindowExtensions {
}
