package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * A result that comes later. setResult or setException completes it once and tells each listener.
 */
public final class PendingTask {
    private final List<CompletionListener> listeners = new ArrayList<>();
    private boolean complete;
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
        return complete && exception == null;
    }

    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public void setResult(Object result) {
        complete(result, null);
    }

    public void setException(Exception exception) {
        complete(null, exception);
    }

    private void complete(Object result, Exception exception) {
        List<CompletionListener> toTell;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (CompletionListener listener : toTell) {
            listener.onTaskComplete(this);
        }
    }
}
