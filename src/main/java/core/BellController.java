/*
 * Builds a DeliveryTarget from a backend name plus the public priority and extras fields, and
 * books one JobScheduler upload job per target, keyed by a checksum of that target. The job's
 * extras hold the target and the attempt number for the service named by uploadService.
 */
package core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Base64;

import app.priority.PriorityMapping;
import routing.DeliveryTarget;

import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;

/**
 * Builds DeliveryTargets, and books their uploads with the platform's JobScheduler: one job per
 * target, run by uploadService.
 */
public final class BellController {
    private final Context context;
    private final ComponentName uploadService;
    private String backendName;
    public PriorityMapping priority;
    public byte[] extras;

    public BellController(Context context, ComponentName uploadService) {
        this.context = context;
        this.uploadService = uploadService;
    }

    /**
     * Returns this for chaining; if this is never called, build passes a null name.
     */
    public BellController setBackendName(String backendName) {
        this.backendName = backendName;
        return this;
    }

    public DeliveryTarget build() {
        return new DeliveryTarget(backendName, priority, extras);
    }

    /**
     * Books an upload of target's events as try number attempt. A job already booked for target is
     * kept unless force.
     */
    public void schedule(DeliveryTarget target, int attempt, boolean force) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = jobId(target);
        // getPendingJob gives null when no job with this id is waiting; with force, schedule
        // replaces any waiting job that has the same id.
        if (!force && jobScheduler.getPendingJob(jobId) != null) {
            return;
        }
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("attemptNumber", attempt);
        bundle.putString("backendName", target.backendName);
        // Priority is stored as its ordinal, which PriorityMapping.fromValue turns back into the
        // enum.
        bundle.putInt("priority", target.priority.ordinal());
        if (target.extras != null) {
            bundle.putString("extras", Base64.encodeToString(target.extras, Base64.NO_WRAP));
        }
        jobScheduler.schedule(new JobInfo.Builder(jobId, uploadService)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle)
                .build());
    }

    private int jobId(DeliveryTarget target) {
        Adler32 checksum = new Adler32();
        checksum.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        checksum.update(target.backendName.getBytes(StandardCharsets.UTF_8));
        // Adler32.update(int) adds only the low byte, so the ordinal counts as one byte here.
        checksum.update(target.priority.ordinal());
        if (target.extras != null) {
            checksum.update(target.extras);
        }
        // Equal targets always give equal ids; different targets can collide, and checksums of
        // 2^31 or more become negative ints.
        return (int) checksum.getValue();
    }
}
