package androidx.window.extensions;

/** Test stand-in: lets z find the window extensions in the test class loader. */
public interface WindowExtensions {
}
