package app.storage;

import async.SuspendFrame;

/**
 * Resume frame for PreferencesMigrator.migrate. It keeps the resumed value and re-enters migrate
 * with itself as the frame.
 */
public final class ReadContinuation extends SuspendFrame {
    public Object result;
    public int labelBits;
    public final PreferencesMigrator owner;

    public ReadContinuation(PreferencesMigrator owner, SuspendFrame continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Every resume sets the sign bit and leaves the lower bits of labelBits unchanged.
        labelBits |= Integer.MIN_VALUE;
        return owner.migrate(null, this);
    }
}
