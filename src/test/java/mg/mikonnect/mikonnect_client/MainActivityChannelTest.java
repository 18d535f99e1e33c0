/*
 * Drives MainActivity's method channel as the Dart side would, then checks the intents,
 * notifications, permission requests and files each method produces, through Robolectric shadows.
 * Every test starts from a newly set-up activity. call builds the argument map and returns the
 * engine's Reply, whose result, answers count and notImplemented flag record how the channel
 * answered. Methods that wait for another activity or for a permission answer reply later, so
 * tests check the answer count before and after delivering that result.
 */
package mg.mikonnect.mikonnect_client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void launch() {
        // setup takes the activity through create, start and resume; the controller is kept so a
        // test can deliver a new intent later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    /**
     * Arguments come as alternating keys and values; an odd count throws on the missing value. A
     * map is passed even when empty, so methods see no arguments rather than null.
     */
    private FlutterEngine.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return activity.getFlutterEngine().invokeMethod(MainActivity.CHANNEL, method, arguments);
    }

    @Test
    public void shareTextOpensAChooserForPlainText() {
        // Sharing wraps a plain-text ACTION_SEND intent in a chooser, and the method answers true.
        assertEquals(true, call("shareText", "text", "Salama").result);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Salama", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickPhotoAnswersTheCopiedImageOnceOrNullWhenCancelled() throws Exception {
        Uri image = Uri.parse("content://media/external/images/1");
        // Registering the stream makes the content URI readable, so the activity can copy its
        // bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        FlutterEngine.Reply picked = call("pickPhoto");
        // No answer is given until the picker's result arrives.
        assertEquals(0, picked.answers);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        // The same result is delivered twice to check that the reply is answered only once.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, picked.answers);
        // The result is expected to be the path of a copy in the cache directory holding the
        // picked bytes.
        File copy = new File((String) picked.result);
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));

        FlutterEngine.Reply cancelled = call("pickPhoto");
        // A cancelled pick with no data answers null, exactly once.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.answers);
        assertNull(cancelled.result);
    }

    @Test
    public void openUrlOpensHttpsOnly() {
        assertEquals(true, call("openUrl", "url", "https://mikonnect.mg/aide").result);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://mikonnect.mg/aide", view.getDataString());
        // A plain http URL and a missing url both answer false, and neither starts an activity.
        assertEquals(false, call("openUrl", "url", "http://mikonnect.mg").result);
        assertEquals(false, call("openUrl").result);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void showNotificationPostsTheBellAndOpeningItIsReportedOnce() {
        assertEquals(true, call("showNotification", "title", "Mikonnect", "body", "Vous avez un message").result);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Mikonnect", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Vous avez un message", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.BELL_CHANNEL_ID, notification.getChannelId());
        // Posting also creates the bell channel, so it exists once the first notification is
        // shown.
        assertTrue(manager.getNotificationChannel(MainActivity.BELL_CHANNEL_ID) != null);

        // takeOpenBell is false until the activity receives the notification's content intent; it
        // is true once, then false again because the flag is consumed.
        assertEquals(false, call("takeOpenBell").result);
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(true, call("takeOpenBell").result);
        assertEquals(false, call("takeOpenBell").result);

        // With notifications disabled the method answers false and posts nothing, so the count
        // stays at 1.
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(false, call("showNotification", "title", "x", "body", "y").result);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void openWifiSettingsStartsTheSettingsScreen() {
        assertEquals(true, call("openWifiSettings").result);
        assertEquals("android.settings.WIFI_SETTINGS", shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void callUssdAsksForThePermissionThenDialsOnTheSlot() {
        FlutterEngine.Reply granted = call("callUssd", "code", "*123#", "sim", 1);
        // Without CALL_PHONE the method asks for it and waits, so no answer has been given yet.
        assertEquals(0, granted.answers);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadow.getLastRequestedPermission().requestedPermissions);
        // The permission is granted in the shadow before the result is delivered, so the
        // activity's own check finds it when it dials.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, granted.result);
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // In the tel URI "#" is encoded as %23 while "*" is kept, so "*123#" becomes "*123%23".
        assertEquals("tel:*123%23", dial.getDataString());
        // The sim value 1 is expected under every key in slotExtraKeys.
        for (Object key : MainActivity.slotExtraKeys) {
            assertEquals(1, dial.getIntExtra((String) key, -1));
        }

        // Already granted: dials at once, with no slot when sim is missing.
        assertEquals(true, call("callUssd", "code", "#111#").result);
        Intent anySlot = shadow.getNextStartedActivity();
        assertEquals("tel:%23111%23", anySlot.getDataString());
        // With no sim argument no slot extra is set, so the lookup returns its default of -1.
        assertEquals(-1, anySlot.getIntExtra("slot", -1));
    }

    @Test
    public void callUssdRefusedAnswersFalse() {
        FlutterEngine.Reply refused = call("callUssd", "code", "*123#", "sim", 0);
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, refused.answers);
        assertEquals(false, refused.result);
        // Drains every started activity to check that none of them is a call.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertTrue(!Intent.ACTION_CALL.equals(started.getAction()));
        }
    }

    @Test
    public void deviceFacts() {
        // abi answers the first supported ABI, simSlots the active modem count, and deviceInfo
        // joins manufacturer, model and release with "|".
        assertEquals(Build.SUPPORTED_ABIS[0], call("abi").result);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
        assertEquals(2, call("simSlots").result);
        assertEquals(Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE, call("deviceInfo").result);
    }

    @Test
    public void installApkHandsAnExistingFileToTheInstaller() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        // An existing file opens one installer session; a missing path answers false and opens
        // none, so the count stays at 1.
        assertEquals(true, call("installApk", "path", apk.getPath()).result);
        assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());

        assertEquals(false, call("installApk", "path", new File(activity.getCacheDir(), "missing.apk").getPath()).result);
        assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void unknownMethodIsNotImplementedAndAMissingActivityAnswersFalse() {
        // A method the channel does not know is answered as not implemented rather than with a
        // result.
        assertTrue(call("teleport").notImplemented);
        // checkActivities(true) makes starting an activity with no handler fail, and
        // openWifiSettings is then expected to answer false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(false, call("openWifiSettings").result);
        assertEquals("mg.mikonnect.mikonnect_client", activity.getPackageName());
    }
}
