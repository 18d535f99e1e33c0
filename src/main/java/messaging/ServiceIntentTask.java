package messaging;

import android.content.Intent;

import tasks.PendingTask;

/**
 * An intent handed to the messaging service, and the task that finishes when it is processed.
 */
public final class ServiceIntentTask {
    public final Intent intent;
    public final PendingTask completion = new PendingTask();

    public ServiceIntentTask(Intent intent) {
        this.intent = intent;
    }
}
