package messaging;

import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * The wake locks held while wakeful intents are processed, keyed by the id that each intent
 * carries in EXTRA_WAKE_LOCK_ID.
 */
public final class WakeLockHelper {
    public static final String EXTRA_WAKE_LOCK_ID = "messaging.wakelock.id";
    public static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<>();

    private WakeLockHelper() {
    }

    /**
     * Releases the wake lock held for intent, if it holds one.
     */
    public static void completeIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return;
        }
        PowerManager.WakeLock wakeLock;
        synchronized (activeWakeLocks) {
            wakeLock = activeWakeLocks.get(id);
            activeWakeLocks.remove(id);
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}
