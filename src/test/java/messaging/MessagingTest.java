/*
 * Checks the messaging helpers under Robolectric by wiring them through KindRunnable and
 * NativeBridgeHandler, whose first argument selects the behaviour tested. Tests cover saving a
 * preference-backed queue, and finishing a service intent either by its processing task or by its
 * timeout. They also cover releasing a wake lock, delivering a task's result or failure to both a
 * Dart reply and a suspended call, and starting a token sync on auto-init. Each test completes its
 * PendingTask itself with setResult or setException, so the listeners run synchronously inside the
 * test.
 */
package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import androidx.lifecycle.KindRunnable;

import app.transport.NativeBridgeHandler;
import com.google.firebase.messaging.FirebaseMessaging;
import core.MessagingPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import kotlin.Result;
import markers.EntryMarker;
import tasks.PendingTask;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceQueueIsSavedAsOneString() {
        SharedPreferences preferences = context.getSharedPreferences("queue", 0);
        PreferenceQueue queue = new PreferenceQueue(preferences, "topics", ",");
        new KindRunnable(1, queue).run();
        // With no items, the key is still written, as an empty string rather than left absent.
        assertEquals("", preferences.getString("topics", null));
        queue.items.add("a");
        queue.items.add("b");
        new KindRunnable(1, queue).run();
        // Each item is followed by the separator, the last one included, giving "a,b,".
        assertEquals("a,b,", preferences.getString("topics", null));
    }

    /** The service finishing its intent finishes the ServiceIntentTask, which cancels the timeout. */
    @Test
    public void finishedServiceIntentCancelsItsTimeout() {
        // The executor is shut down in finally so that its thread does not outlive the test.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        try {
            ServiceIntentTask intentTask = new ServiceIntentTask(new Intent("com.google.firebase.MESSAGING_EVENT"));
            // The timeout is scheduled an hour ahead so it cannot fire during the test; only its
            // cancellation is observed.
            ScheduledFuture<?> timeout = scheduler.schedule(new KindRunnable(2, intentTask), 1, TimeUnit.HOURS);
            // Handler kind 5 is expected to cancel the given future once the intent task's
            // completion finishes.
            intentTask.completion.addListener(new NativeBridgeHandler(5, timeout));
            PendingTask processing = new PendingTask();
            // Handler kind 4 finishes the intent task when the processing task completes.
            processing.addListener(new NativeBridgeHandler(4, intentTask));
            processing.setResult(null);
            assertTrue(intentTask.completion.isSuccessful());
            assertTrue(timeout.isCancelled());
        } finally {
            scheduler.shutdownNow();
        }
    }

    /** The timeout logs and finishes the task; the service finishing it later must do no harm. */
    @Test
    public void serviceIntentThatTookTooLongIsLoggedAndFinished() {
        ServiceIntentTask intentTask = new ServiceIntentTask(new Intent("com.google.firebase.MESSAGING_EVENT"));
        List<PendingTask> told = new ArrayList<>();
        intentTask.completion.addListener(told::add);
        PendingTask processing = new PendingTask();
        processing.addListener(new NativeBridgeHandler(4, intentTask));
        // Running the timeout runnable at once finishes the task and logs the intent action it
        // took too long for.
        new KindRunnable(2, intentTask).run();
        assertEquals(List.of(intentTask.completion), told);
        assertEquals("Service took too long to process intent: com.google.firebase.MESSAGING_EVENT finishing.",
                ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        processing.setResult(null);
        // Completing processing after the timeout must not notify the completion listeners again,
        // so the count stays at 1.
        assertEquals(1, told.size());
    }

    @Test
    public void completedTaskReleasesTheWakeLock() {
        PowerManager.WakeLock wakeLock = context.getSystemService(PowerManager.class)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test:wakeful");
        wakeLock.acquire();
        // The lock is registered under id 7 and the intent carries that id, so the handler can
        // find the lock, release it and remove the entry.
        WakeLockHelper.activeWakeLocks.put(7, wakeLock);
        Intent intent = new Intent().putExtra(WakeLockHelper.EXTRA_WAKE_LOCK_ID, 7);
        PendingTask task = new PendingTask();
        task.addListener(new NativeBridgeHandler(3, intent));
        task.setResult(null);
        assertFalse(wakeLock.isHeld());
        assertNull(WakeLockHelper.activeWakeLocks.get(7));
    }

    @Test
    public void taskResultReachesDartAndTheSuspendedCall() {
        FlutterEngine.Reply reply = new FlutterEngine.Reply();
        List<Object> resumed = new ArrayList<>();
        PendingTask task = new PendingTask();
        task.addListener(new NativeBridgeHandler(new MessagingPlugin() { }, reply));
        // Handler kind 1 is expected to wrap the task's outcome in a kotlin Result and pass it to
        // the suspended call.
        task.addListener(new NativeBridgeHandler(1, (functions.CancellableCall) resumed::add));
        task.setResult("token");
        // The reply's string form is expected to be the word "success" followed by the result.
        assertEquals("success token", reply.toString());
        assertEquals("token", ((Result) resumed.get(0)).value);
    }

    @Test
    public void failedTasksCarryTheirErrorWithOrWithoutAnException() {
        Exception failure = new IllegalStateException("no network");
        // In the null case the Dart reply has a null message but its details fall back to "An
        // unknown error has occurred.", and the suspended call receives a new plain Exception
        // saying "Unknown error".
        for (Exception exception : new Exception[]{failure, null}) {
            FlutterEngine.Reply reply = new FlutterEngine.Reply();
            List<Object> resumed = new ArrayList<>();
            PendingTask task = new PendingTask();
            task.addListener(new NativeBridgeHandler(new MessagingPlugin() { }, reply));
            task.addListener(new NativeBridgeHandler(1, (functions.CancellableCall) resumed::add));
            task.setException(exception);
            String message = exception == null ? null : "no network";
            assertEquals("firebase_messaging", reply.errorCode);
            assertEquals(message, reply.errorMessage);
            assertEquals(Map.of("code", "unknown", "message", exception == null ? "An unknown error has occurred." : message),
                    reply.errorDetails);
            Throwable carried = ((Result.Failure) ((Result) resumed.get(0)).value).exception;
            if (exception != null) {
                assertSame(failure, carried);
            } else {
                assertEquals(Exception.class, carried.getClass());
                assertEquals("Unknown error", carried.getMessage());
            }
        }
    }

    @Test
    public void autoInitStartsATokenSyncOnlyWhenEnabled() {
        for (boolean enabled : new boolean[]{true, false}) {
            FirebaseMessaging messaging = new FirebaseMessaging();
            MessagingKeyHolder key = new MessagingKeyHolder(new MessagingTokenHolder(messaging, enabled));
            // The entry pairs the key holder with a null value, and EntryMarker picks the
            // auto-init behaviour.
            new KindRunnable(new AbstractMap.SimpleEntry<>(key, null), new EntryMarker()).run();
            // One sync is expected when auto-init is enabled and none when it is disabled.
            assertEquals(enabled ? 1 : 0, messaging.tokenSyncsStarted);
        }
    }
}
