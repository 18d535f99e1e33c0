/*
 * The task's monitor guards completion. complete sets the flag, stores the result or exception and
 * takes the listener list under the lock, then calls the listeners outside it. addListener on a
 * task that is already complete calls the listener at once, inside the lock.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * A result that comes later. setResult or setException completes it once and tells each listener;
 * a later completion is ignored, as when a timeout finished it first.
 */
public final class PendingTask {
    private final List<CompletionListener> listeners = new ArrayList<>();
    private boolean complete;
    private boolean failed;
    private Object result;
    private Exception exception;

    public synchronized void addListener(CompletionListener listener) {
        if (complete) {
            listener.onTaskComplete(this);
        } else {
            listeners.add(listener);
        }
    }

    public boolean isSuccessful() {
        return complete && !failed;
    }

    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public void setResult(Object result) {
        complete(result, null, false);
    }

    public void setException(Exception exception) {
        complete(null, exception, true);
    }

    private void complete(Object result, Exception exception, boolean failed) {
        List<CompletionListener> toTell;
        synchronized (this) {
            // A second setResult or setException returns here, leaving the first outcome and its
            // listeners untouched.
            if (complete) {
                return;
            }
            complete = true;
            this.failed = failed;
            this.result = result;
            this.exception = exception;
            // The copy lets listeners run after the lock is released; clearing the list drops the
            // references to them.
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CompletionListener listener : toTell) {
            listener.onTaskComplete(this);
        }
    }
}
