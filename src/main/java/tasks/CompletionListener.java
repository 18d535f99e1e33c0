/*
 * Called with the PendingTask itself once that task completes.
 */
package tasks;

public interface CompletionListener {
    void onTaskComplete(PendingTask task);
}
