/*
 * Hosts the Flutter UI and hands every call on the "mikonnect/native" channel to a
 * NativeBridgeHandler bound to this activity. Requests that wait on another screen or on the user
 * (an image pick, the CALL_PHONE permission) keep their ResultCallback in a field. They answer it
 * later from onActivityResult or onRequestPermissionsResult. Intents from the bell notification
 * and from the package installer reach takeIntent through onCreate or onNewIntent. onCreate also
 * attaches the shared ProcessLifecycleOwner to the application's activity callbacks.
 */
package mg.mikonnect.mikonnect_client;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.sound.SoundSynth;
import app.transport.NativeBridgeHandler;

import callbacks.ResultCallback;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The app's one screen: the Flutter UI, and the native side of its method channel.
 */
public class MainActivity extends FlutterActivity {
    public static final String CHANNEL = "mikonnect/native";
    public static final String EXTRA_OPEN_BELL = "open_bell";
    /**
     * The action of the intent that the installer session reports to; the intent targets this
     * activity with SINGLE_TOP, so it arrives in onNewIntent when the activity is on top.
     */
    static final String ACTION_INSTALL_STATUS = "mg.mikonnect.mikonnect_client.INSTALL_STATUS";
    static final String BELL_CHANNEL_ID = "bell";
    /**
     * A fixed id, so each bell notification replaces the one before it.
     */
    static final int BELL_NOTIFICATION_ID = 1;
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult match to tell their
     * replies apart from other results.
     */
    static final int REQUEST_PICK_IMAGE = 1;
    static final int REQUEST_CALL_PHONE = 2;

    /**
     * Intent extras through which the dialers of different makers pick the SIM slot of a call.
     */
    public static List slotExtraKeys = Arrays.asList("com.android.phone.extra.slot", "slot", "simslot", "sim_slot",
            "subscription", "Subscription", "phone", "com.android.phone.DialingMode", "simSlot", "slot_id", "simId",
            "simnum", "phone_type", "slotId", "slotIdx");

    public SoundSynth soundSynth;
    /**
     * Set by takeIntent when an intent carries EXTRA_OPEN_BELL; nothing in this class clears it.
     */
    public boolean openBellPending;
    /**
     * The callback of the pick in progress; it is cleared before it is answered, so each pick gets
     * one answer.
     */
    private ResultCallback pendingPick;
    private ResultCallback pendingCall;
    /**
     * The dial request kept while the permission dialog is open, read back in
     * onRequestPermissionsResult.
     */
    private String pendingCallCode;
    private int pendingCallSim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation; attachProcessLifecycle keeps the repeated calls from stacking
        // registrations.
        attachProcessLifecycle();
        takeIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, so later reads see the bell or
        // install extras rather than the launch intent.
        setIntent(intent);
        takeIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The synth belongs to this activity; a new activity makes its own.
        if (soundSynth != null) {
            soundSynth.release();
        }
        super.onDestroy();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.setMethodCallHandler(CHANNEL, new NativeBridgeHandler(0, this));
    }

    /**
     * Has the process lifecycle owner follow this application's activities.
     */
    private void attachProcessLifecycle() {
        ProcessLifecycleOwner owner = ProcessLifecycleOwner.INSTANCE;
        // One handler per process, on the main looper: ActionTask posts the delayed runnable on it
        // and activityResumed removes it from there.
        if (owner.handler == null) {
            owner.handler = new Handler(Looper.getMainLooper());
        }
        // ON_CREATE goes out only while the registry is still INITIALIZED, so a recreated activity
        // does not send it again.
        if (owner.registry.getCurrentState() == Lifecycle.State.INITIALIZED) {
            owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
        // Unregistering first keeps a recreated activity from adding a second copy of the
        // callbacks, which would count each start and resume twice.
        getApplication().unregisterActivityLifecycleCallbacks(owner.activityCallbacks);
        getApplication().registerActivityLifecycleCallbacks(owner.activityCallbacks);
    }

    private void takeIntent(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_OPEN_BELL, false)) {
            openBellPending = true;
        }
        // The installer asks the user to confirm through the intent it hands back.
        if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The status intent comes from the session committed in installApk; starting the
            // intent it carries shows the system's confirmation screen.
            startActivity((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
    }

    /**
     * Starts an image picker; result gets the picked image copied to the cache as a file path, or
     * null when the pick is cancelled.
     */
    public void pickImage(ResultCallback result) {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
        pendingPick = result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or results with no pick waiting, are left alone.
        if (requestCode != REQUEST_PICK_IMAGE || pendingPick == null) {
            return;
        }
        ResultCallback result = pendingPick;
        pendingPick = null;
        // A cancelled pick, or a reply without data, is answered with null.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (uri == null) {
            result.success(null);
            return;
        }
        // Named by the current time in milliseconds, so successive picks land in separate cache
        // files.
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis());
        // Both streams close after the copy. A failure in openInputStream is an IOException
        // (FileNotFoundException), so it is answered as pick_failed.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            result.success(file.getPath());
        } catch (IOException e) {
            result.error("pick_failed", e.getMessage(), null);
        }
    }

    /**
     * Posts the bell notification, which opens this activity; false when notifications are off.
     */
    public boolean showBellNotification(String title, String body) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // When the user has turned notifications off, nothing is posted and the caller gets false.
        if (!manager.areNotificationsEnabled()) {
            return false;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26. Creating a channel whose id already exists leaves it in
            // place, so this can run on every post.
            manager.createNotificationChannel(new NotificationChannel(BELL_CHANNEL_ID, "Bell", NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, BELL_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // SINGLE_TOP with CLEAR_TOP reuses a running instance, which gets the intent in
        // onNewIntent; otherwise onCreate gets it. Either way takeIntent sets openBellPending.
        Intent open = new Intent(this, MainActivity.class).putExtra(EXTRA_OPEN_BELL, true)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(BELL_NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title).setContentText(body).setContentIntent(contentIntent).setAutoCancel(true).build());
        return true;
    }

    /**
     * Dials the USSD code on SIM slot sim (any slot when negative), first asking for CALL_PHONE
     * when it is missing; result gets whether the call was placed.
     */
    public void requestCallPermissions(String code, int sim, ResultCallback result) {
        // With the permission already held, the call is placed and answered at once.
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            result.success(placeCall(code, sim));
            return;
        }
        // Without it, the request is kept and the answer comes from onRequestPermissionsResult.
        pendingCall = result;
        pendingCallCode = code;
        pendingCallSim = sim;
        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CALL_PHONE || pendingCall == null) {
            return;
        }
        ResultCallback result = pendingCall;
        pendingCall = null;
        // grantResults is empty when the request was interrupted; that case counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        result.success(granted && placeCall(pendingCallCode, pendingCallSim));
    }

    private boolean placeCall(String code, int sim) {
        // Uri.encode keeps a '#' in a USSD code from being read as a URI fragment: "*100#" becomes
        // "tel:*100%23".
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(code)));
        // For sim 1, each key in slotExtraKeys is set to the int 1. A negative sim adds none, and
        // the dialer chooses the slot.
        if (sim >= 0) {
            for (Object key : slotExtraKeys) {
                intent.putExtra((String) key, sim);
            }
        }
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the APK at path to the system installer; false when there is no such file.
     */
    public boolean installApk(String path) {
        File apk = new File(path);
        // Directories and missing paths are turned away before a session is created.
        if (!apk.isFile()) {
            return false;
        }
        PackageInstaller installer = getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // The write is opened with the file's length. fsync flushes the written bytes to
                // the session before commit.
                try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("app.apk", 0, apk.length())) {
                    copy(in, out);
                    session.fsync(out);
                }
                // The installer answers by sending this intent back with EXTRA_STATUS filled in,
                // and takeIntent reads that status.
                Intent status = new Intent(this, MainActivity.class).setAction(ACTION_INSTALL_STATUS)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_MUTABLE lets the installer add its status extras to the pending intent.
                session.commit(PendingIntent.getActivity(this, 1, status,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
            // True means the session was committed, not that the install finished; the outcome
            // arrives later through the status intent.
            return true;
        } catch (IOException e) {
            // A failure to create, open or write the session gives false.
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until read returns -1; neither stream is closed here.
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }
}
