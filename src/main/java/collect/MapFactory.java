package collect;

public final class MapFactory {
    private MapFactory() {
    }

    /**
     * A HashMap capacity that holds n entries under the default load factor without rehashing.
     */
    public static int capacity(int n) {
        if (n < 3) {
            return n + 1;
        }
        if (n < 1 << 30) {
            return (int) (n / 0.75f + 1.0f);
        }
        return Integer.MAX_VALUE;
    }
}
