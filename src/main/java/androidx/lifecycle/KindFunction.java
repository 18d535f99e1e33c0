/*
 * Computes one of three results chosen by kind. Kind 0 always throws IllegalStateException. Kind 1
 * reflectively checks that the provider's getWindowExtensions method is public and returns the
 * WindowExtensions type, and gives a Boolean. Any other kind packs a timestamp into a BigInteger,
 * and every throwable leaves through sneakyThrow.
 */
package androidx.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import timing.TimestampHolder;
import window.WindowClassLoaderHolder;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;

public final class KindFunction extends Lambda implements Function0 {
    /**
     * Any value other than 0 or 1 takes the timestamp branch.
     */
    public final int kind;

    /**
     * Unused by kind 0.
     */
    public final Object target;

    public KindFunction(int kind, Object target) {
        // Arity 0, matching Function0.
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    throw new IllegalStateException("Can't access ViewModels from detached fragment");
                case 1:
                    final WindowClassLoaderHolder windowClassLoaderHolder = (WindowClassLoaderHolder) this.target;
                    Class<?> providerClass = windowClassLoaderHolder.classLoader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
                    Method method = providerClass.getDeclaredMethod("getWindowExtensions", new Class[0]);
                    Class<?> extensionsClass = windowClassLoaderHolder.classLoader.loadClass("androidx.window.extensions.WindowExtensions");
                    // A mismatch gives false, but a missing class or method throws.
                    return Boolean.valueOf(method.getReturnType().equals(extensionsClass) && Modifier.isPublic(method.getModifiers()));
                default:
                    // Packs the three parts into one number, 32 bits apart.
                    TimestampHolder timestampHolder = (TimestampHolder) this.target;
                    // With high=1, mid=2, low=3 the result is 2^64 + 2·2^32 + 3; a mid or low of
                    // 2^32 or more overlaps the part above.
                    return BigInteger.valueOf(timestampHolder.high).shiftLeft(32).or(BigInteger.valueOf(timestampHolder.mid)).shiftLeft(32).or(BigInteger.valueOf(timestampHolder.low));
            }
        } catch (Throwable th) {
            // Checked reflection exceptions leave invoke() unchecked and unwrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
