package timing;

/**
 * A value kept as three 32-bit parts, high to low.
 */
public final class TimestampHolder {
    public final long high;
    public final long mid;
    public final long low;

    public TimestampHolder(long high, long mid, long low) {
        this.high = high;
        this.mid = mid;
        this.low = low;
    }
}
