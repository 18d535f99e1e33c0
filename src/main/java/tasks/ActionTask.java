package tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.u;

/**
 * Activity callbacks picked by kind; the caller pairs the kind with a target of the right type.
 * Kind 1 drives the process lifecycle owner u from the activities' starts, resumes, pauses and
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
        u owner = (u) target;
        owner.a++;
        // The first start after a stop went out starts the process again.
        if (owner.a == 1 && owner.d) {
            owner.f.handleLifecycleEvent(Lifecycle.Event.ON_START);
            owner.d = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ((u) target).c();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        u owner = (u) target;
        owner.b--;
        // The pause goes out later, so that a quick resume (a rotation, say) cancels it.
        if (owner.b == 0) {
            owner.e.postDelayed(owner.g, 700);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        u owner = (u) target;
        owner.a--;
        if (owner.a == 0 && owner.c) {
            owner.f.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            owner.d = true;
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
