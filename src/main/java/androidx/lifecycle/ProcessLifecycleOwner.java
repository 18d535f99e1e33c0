/*
 * Counts started and resumed activities process-wide and turns the counts into events on registry.
 * ActionTask kind 1 moves the counters. activityResumed sends ON_RESUME on the first resume when
 * pauseSent is set, and otherwise removes the runnable that was posted on handler when the last
 * activity paused.
 */
package androidx.lifecycle;

import android.os.Handler;

import tasks.ActionTask;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    public static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();
    public Handler handler;
    public int resumedCounter;
    public int startedCounter;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
    /**
     * Both flags start true, so the first resume sends ON_RESUME and the first start sends
     * ON_START.
     */
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final KindRunnable delayedPauseRunnable = new KindRunnable(0, this);
    public final ActionTask activityCallbacks = new ActionTask(1, this);

    public final void activityResumed() {
        int count = this.resumedCounter + 1;
        this.resumedCounter = count;
        if (count == 1) {
            if (this.pauseSent) {
                this.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                this.pauseSent = false;
                return;
            }
            // The pause had not been dispatched yet, so drop the pending one.
            // The handler must be set by now.
            this.handler.removeCallbacks(this.delayedPauseRunnable);
        }
    }

    @Override
    public final LifecycleRegistry getLifecycle() {
        return this.registry;
    }
}
