// Stand-in for androidx.lifecycle's LifecycleRegistry, which is served only inside an AAR. It keeps
// the owner's state and tells each observer of every event it is handed.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private final List<LifecycleEventObserver> callbacks = new ArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (LifecycleEventObserver callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(owner, event);
        }
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
        callbacks.add(Lifecycling.lifecycleEventObserver(observer));
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        int index = observers.indexOf(observer);
        if (index >= 0) {
            observers.remove(index);
            callbacks.remove(index);
        }
    }

    @Override
    public State getCurrentState() {
        return state;
    }
}
