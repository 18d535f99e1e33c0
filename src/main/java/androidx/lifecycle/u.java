package androidx.lifecycle;

import android.os.Handler;

import tasks.ActionTask;

public final class u implements LifecycleOwner {
    public static final u i = new u();
    public Handler e;
    public int b;
    public int a;
    public final LifecycleRegistry f = new LifecycleRegistry(this);
    public boolean c = true;
    public boolean d = true;
    public final r_2 g = new r_2(0, this);
    public final ActionTask h = new ActionTask(1, this);

    /**
     * Counts one more resume. Only the step from zero acts: it dispatches ON_RESUME if a pause
     * went out, else it cancels the queued pause.
     */
    public final void c() {
        int count = this.b + 1;
        this.b = count;
        if (count == 1) {
            if (this.c) {
                this.f.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                this.c = false;
                return;
            }
            // The pause had not been dispatched yet, so drop the pending one.
            Handler handler = this.e;
            // e must be set by now.
            handler.removeCallbacks(this.g);
        }
    }

    @Override
    public final LifecycleRegistry getLifecycle() {
        return this.f;
    }
}
