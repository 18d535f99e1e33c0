/*
 * Drives two database jobs of the transport store against a real SQLite file under Robolectric.
 * The rescheduling job books JobScheduler jobs for contexts that still have events. The metrics
 * clear empties the drop log and stamps the upload time. The store's clock is the now field, so
 * tests move time by assigning it. Rows are inserted with plain SQL, and pending jobs are read
 * back sorted by priority.
 */
package app.transport;

import static org.junit.Assert.*;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.PersistableBundle;
import android.util.Base64;
import androidx.lifecycle.KindRunnable;
import app.priority.PriorityMapping;
import backend.MetricsUploader;
import core.BellController;
import java.util.Comparator;
import java.util.List;
import messaging.StateHolder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import persistence.FlutterRegistry;
import routing.DeliveryTarget;

/** The store's jobs: rescheduling the contexts that have events, and clearing the drop metrics. */
@RunWith(RobolectricTestRunner.class)
public class TransportStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private long now = 1000;
    /**
     * The clock lambda reads now at each call, so a later assignment changes the time the store
     * records; the store is created while now is 1000.
     */
    private final FlutterRegistry store = new FlutterRegistry(context, "transport.db", () -> now);
    private final SQLiteDatabase db = store.getDatabase();
    private final BellController scheduler = new BellController(context, new ComponentName(context, "some.UploadService"));
    private final JobScheduler jobs = context.getSystemService(JobScheduler.class);

    @After
    public void close() {
        store.close();
    }

    /**
     * Events carry only their context id, and their count decides whether a context has anything
     * to reschedule.
     */
    private void addContext(int id, String backend, int priority, String extras, int events) {
        db.execSQL("INSERT INTO transport_contexts (_id, backend_name, priority, extras) VALUES (?, ?, ?, ?)",
                new Object[]{id, backend, priority, extras});
        for (int i = 0; i < events; i++) {
            db.execSQL("INSERT INTO events (context_id) VALUES (?)", new Object[]{id});
        }
    }

    private void reschedule() {
        // The test expects runnable kind 4 to read contexts from the store and book their jobs
        // through scheduler.
        new KindRunnable(4, new StateHolder(store, store, scheduler, null, null)).run();
    }

    /**
     * Sorting by the "priority" extra keeps the checks independent of the order in which the
     * scheduler lists its pending jobs.
     */
    private List<PersistableBundle> booked() {
        return jobs.getAllPendingJobs().stream().map(JobInfo::getExtras)
                .sorted(Comparator.comparingInt(b -> b.getInt("priority"))).toList();
    }

    @Test
    public void rescheduleBooksEachContextWithEventsOnce() {
        // The cast gives the byte -1, checking that a negative byte survives the Base64 round trip
        // through the job extras.
        byte[] extras = {1, 2, 3, (byte) 0xff};
        addContext(1, "cct", 2, Base64.encodeToString(extras, Base64.DEFAULT), 3);
        addContext(2, "cct", 0, null, 1);
        // Context 3 has no events, so it must not be booked, which is why exactly two jobs are
        // expected.
        addContext(3, "cct", 1, null, 0);
        reschedule();
        List<PersistableBundle> booked = booked();
        assertEquals(2, booked.size());
        assertEquals(0, booked.get(0).getInt("priority"));
        assertNull(booked.get(0).getString("extras"));
        assertEquals(2, booked.get(1).getInt("priority"));
        assertArrayEquals(extras, Base64.decode(booked.get(1).getString("extras"), Base64.DEFAULT));
        for (PersistableBundle job : booked) {
            assertEquals("cct", job.getString("backendName"));
            assertEquals(1, job.getInt("attemptNumber"));
        }
    }

    @Test
    public void bookedJobIsKeptUnlessForced() {
        addContext(1, "cct", 0, null, 1);
        DeliveryTarget target = new DeliveryTarget("cct", PriorityMapping.DEFAULT, null);
        // With force false, an existing booking is kept, so the reschedule leaves attempt 3 in
        // place; the forced call afterwards replaces it with attempt 2.
        scheduler.schedule(target, 3, false);
        reschedule();
        assertEquals(1, booked().size());
        assertEquals(3, booked().get(0).getInt("attemptNumber"));
        scheduler.schedule(target, 2, true);
        assertEquals(2, booked().get(0).getInt("attemptNumber"));
    }

    private long query(String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    private void clearMetrics() {
        // The test expects handler kind 7 to run the uploader's database task, which clears the
        // drop log.
        new NativeBridgeHandler(7, new MetricsUploader(store)).runDatabaseTask();
    }

    @Test
    public void metricsClearEmptiesDropLogAndStampsTheTime() {
        db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?), (?, ?, ?)", new Object[]{"app", 1, 5, "app", 2, 7});
        now = 2000;
        clearMetrics();
        assertEquals(0, query("SELECT COUNT(*) FROM log_event_dropped"));
        assertEquals(2000, query("SELECT last_metrics_upload_ms FROM global_log_event_state"));
    }

    @Test
    public void metricsClearKeepsDropLogWhenTheStampFails() {
        db.execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?)", new Object[]{"app", 1, 5});
        // The trigger makes the time-stamp update abort. The test then expects the whole clear to
        // roll back, so one drop row remains and the stamp keeps 1000, the clock value when the
        // store was created.
        db.execSQL("CREATE TRIGGER refuse BEFORE UPDATE ON global_log_event_state BEGIN SELECT RAISE(ABORT, 'refused'); END");
        now = 2000;
        assertThrows(SQLiteException.class, this::clearMetrics);
        assertEquals(1, query("SELECT COUNT(*) FROM log_event_dropped"));
        assertEquals(1000, query("SELECT last_metrics_upload_ms FROM global_log_event_state"));
    }
}
