package window;

/**
 * The class loader in which the window extensions are looked up.
 */
public final class WindowClassLoaderHolder {
    public final ClassLoader classLoader;

    public WindowClassLoaderHolder(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
