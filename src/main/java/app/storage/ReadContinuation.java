/*
 * Holds the suspended state of PreferencesMigrator.migrate. On resumption it stores the result,
 * sets the sign bit of labelBits so migrate can recognize and reuse this continuation, and
 * re-enters migrate with a null first argument.
 */
package app.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public Object result;
    public int labelBits;
    public final PreferencesMigrator owner;

    public ReadContinuation(PreferencesMigrator owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        labelBits |= Integer.MIN_VALUE;
        return owner.migrate(null, this);
    }
}
