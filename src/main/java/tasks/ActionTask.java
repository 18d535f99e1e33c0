package tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Activity callbacks picked by kind; the caller pairs the kind with a target of the right type.
 * Kind 1 drives the ProcessLifecycleOwner from the activities' starts, resumes, pauses and
 * stops.
 */
public final class ActionTask implements Application.ActivityLifecycleCallbacks {
    public final int kind;
    public final Object target;

    public ActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
        owner.startedCounter++;
        // The first start after a stop went out starts the process again.
        if (owner.startedCounter == 1 && owner.stopSent) {
            owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            owner.stopSent = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ((ProcessLifecycleOwner) target).activityResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
        owner.resumedCounter--;
        // The pause goes out later, so that a quick resume (a rotation, say) cancels it.
        if (owner.resumedCounter == 0) {
            owner.handler.postDelayed(owner.delayedPauseRunnable, 700);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
        owner.startedCounter--;
        if (owner.startedCounter == 0 && owner.pauseSent) {
            owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            owner.stopSent = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
