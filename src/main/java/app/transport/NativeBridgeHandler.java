/*
 * Merges several unrelated callbacks into one class: the kind field picks the behavior, and the
 * target field holds the object that behavior casts and acts on. Database work either clears
 * dropped-event records and stamps the upload time, or reloads every transport context that has
 * pending events and reschedules it. postLogRequest sends a gzip JSON batch over HTTP and turns
 * the reply into a TransportResponse. onMethodCall answers platform-channel calls against a
 * MainActivity, onTaskComplete forwards task outcomes to callbacks, futures or coroutines, and
 * onKeyEventHandled reports whether a key event was handled. The target's type must match what the
 * kind's branch casts to, or a ClassCastException follows.
 */
package app.transport;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.KindRunnable;

import app.priority.PriorityMapping;
import app.sound.SoundSynth;

import backend.BatchedRequest;
import backend.MetricsUploader;
import backend.ServerResponse;

import callbacks.ResultCallback;

import channel.CallHandler;
import channel.ChannelCall;
import channel.ReplyListener;

import components.TargetProvider;

import core.BellController;
import core.MessagingPlugin;

import encoding.EncoderConfig;

import functions.CancellableCall;

import input.KeyEventCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import json.JsonEncoderSettings;
import json.JsonValueWriter;

import kotlin.Result;

import messaging.ComponentSource;
import messaging.ServiceIntentTask;
import messaging.StateHolder;
import messaging.WakeLockHelper;

import mg.mikonnect.mikonnect_client.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import persistence.FlutterRegistry;

import routing.DeliveryTarget;

import serialization.EncodeError;

import sync.GuardedWork;

import tasks.CompletionListener;
import tasks.PendingTask;

import util.MapFactory;

public final class NativeBridgeHandler implements CompletionListener, CallHandler, GuardedWork, TargetProvider, ReplyListener {
    // Selects which of the merged callbacks this instance performs
    public final int kind;
    /**
     * Expected type depends on method and kind, for example a MainActivity for onMethodCall, a
     * MetricsUploader for runDatabaseTask kind 7, or a TransportBackend for postLogRequest.
     */
    public final Object target;

    /**
     * Builds the kind-2 handler that onTaskComplete uses to forward a task's result or error to
     * the callback; the plugin argument is not stored.
     */
    public NativeBridgeHandler(MessagingPlugin unused, ResultCallback target) {
        kind = 2;
        this.target = target;
    }

    /**
     * Kind 7 clears dropped-event records and records the upload time, and every other kind
     * reloads contexts with pending events; both paths return null.
     */
    @Override
    public Object runDatabaseTask() {
        switch (kind) {
            case 7:
                MetricsUploader uploader = (MetricsUploader) this.target;
                FlutterRegistry flutterRegistry = uploader.store;
                SQLiteDatabase database = flutterRegistry.getDatabase();
                // Both statements share one transaction, and endTransaction in the finally block
                // commits only if setTransactionSuccessful was reached, so a failure in either
                // statement leaves the table and the timestamp unchanged.
                database.beginTransaction();
                try {
                    SQLiteStatement compileStatement = database.compileStatement("DELETE FROM log_event_dropped");
                    compileStatement.execute();
                    StringBuilder sb = new StringBuilder("UPDATE global_log_event_state SET last_metrics_upload_ms=");
                    // The upload time is read from the registry's clock and appended into the SQL
                    // text as a literal number.
                    sb.append(flutterRegistry.clock.now());
                    SQLiteStatement compileStatement2 = database.compileStatement(sb.toString());
                    compileStatement2.execute();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            default:
                StateHolder stateHolder = (StateHolder) this.target;
                FlutterRegistry flutterRegistry2 = (FlutterRegistry) stateHolder.primary;
                SQLiteDatabase database2 = flutterRegistry2.getDatabase();
                database2.beginTransaction();
                ArrayList arrayList;
                try {
                    // The join keeps only contexts with at least one event, and distinct collapses
                    // a context with many events into one row; the empty array means there are no
                    // bind parameters.
                    Cursor rawQuery = database2.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                    try {
                        arrayList = new ArrayList();
                        while (rawQuery.moveToNext()) {
                            BellController builder = DeliveryTarget.builder();
                            builder.setBackendName(rawQuery.getString(1));
                            builder.priority = PriorityMapping.fromValue(rawQuery.getInt(2));
                            String encodedExtras = rawQuery.getString(3);
                            // Extras are stored as Base64 text; a NULL column stays null instead
                            // of becoming an empty array.
                            builder.extras = encodedExtras == null ? null : Base64.decode(encodedExtras, Base64.DEFAULT);
                            arrayList.add(builder.build());
                        }
                    } finally {
                        // Closing the cursor in finally releases it even if building a target
                        // throws, and this happens before the outer finally ends the transaction.
                        rawQuery.close();
                    }
                    database2.setTransactionSuccessful();
                } finally {
                    database2.endTransaction();
                }
                // Reschedule every context that still has pending events
                int size = arrayList.size();
                int i = 0;
                // Scheduling works from the in-memory list and starts only after the cursor is
                // closed and the transaction has ended; each target is passed to secondary's
                // schedule with 1 and false.
                while (i < size) {
                    DeliveryTarget deliveryTarget = (DeliveryTarget) arrayList.get(i);
                    i++;
                    ((BellController) stateHolder.secondary).schedule(deliveryTarget, 1, false);
                }
                return null;
        }
    }

    /**
     * Maps connection and encoding failures to a TransportResponse instead of throwing, while IO
     * errors from reading the status or the body propagate. builderAndHeaders supplies the URL
     * (primary), the batched request (secondary), the NID cookie (label) and the API key (extra).
     */
    public TransportResponse postLogRequest(StateHolder builderAndHeaders) throws IOException {
        TransportBackend backend = (TransportBackend) this.target;
        URL url = (URL) builderAndHeaders.primary;
        String tagWithPrefix = MapFactory.getTag("CctTransportBackend");
        // The isLoggable guard means the format string is built only when INFO logging is enabled
        // for the tag.
        if (Log.isLoggable(tagWithPrefix, Log.INFO)) {
            Log.i(tagWithPrefix, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed automatically; 301, 302 and 307 are returned to the caller
        // together with their Location.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/5.0.0 android/");
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String cookie = (String) builderAndHeaders.label;
        if (cookie != null) {
            // A cookie value such as abc is sent as NID=abc; when no cookie is given, the header
            // is left out.
            httpURLConnection.setRequestProperty("Cookie", "NID=".concat(cookie));
        }
        String apiKey = (String) builderAndHeaders.extra;
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // The request body is written as gzip-compressed JSON
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            // getOutputStream is where the connection is opened, so connect failures surface
            // inside this try and are caught below.
            EncoderConfig encoderConfig = backend.encoder;
            BatchedRequest request = (BatchedRequest) builderAndHeaders.secondary;
            JsonEncoderSettings settings = (JsonEncoderSettings) encoderConfig.config;
            JsonValueWriter jsonValueWriter = new JsonValueWriter(new BufferedWriter(new OutputStreamWriter(gZIPOutputStream)),
                    settings.objectEncoders, settings.valueEncoders, settings.fallbackEncoder, settings.ignoreNulls);
            jsonValueWriter.encode(request);
            jsonValueWriter.finish();
            // Flushing pushes the buffered characters into the gzip stream before
            // try-with-resources closes it, and that close writes the gzip trailer.
            jsonValueWriter.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            // ConnectException and UnknownHostException are IOExceptions as well, so they must be
            // caught before the general case; no request reached the server, and the 500 response
            // is built locally.
            MapFactory.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new TransportResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L, null);
        } catch (EncodeError | IOException e) {
            // Any other IO or encoding failure while writing the body becomes a locally built 400.
            MapFactory.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new TransportResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L, null);
        }
        // Reading the status waits for the server's reply; an IOException thrown here propagates
        // to the caller.
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = MapFactory.getTag("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", Integer.valueOf(responseCode)));
        }
        MapFactory.logDebug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        MapFactory.logDebug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // Redirect codes skip body parsing and go straight to the Location branch at the end.
        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM
                && responseCode != 307) {
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Any other non-200 code carries only the status, with no wait time and no cookie.
                return new TransportResponse(responseCode, null, 0L, null);
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            TransportResponse response;
            try {
                // The body is decompressed only when the server labels it gzip; otherwise the raw
                // stream is parsed.
                InputStream bodyStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    // Only waitMillis is kept from the parsed server response.
                    long waitMillis = ServerResponse.parse(new BufferedReader(new InputStreamReader(bodyStream))).waitMillis;
                    String setCookie = httpURLConnection.getHeaderField("Set-Cookie");
                    // Pick the NID value out of the Set-Cookie header
                    String nid = null;
                    if (setCookie != null) {
                        String[] split = setCookie.split(";");
                        int length = split.length;
                        int index = 0;
                        while (true) {
                            if (index >= length) {
                                break;
                            }
                            String part = split[index];
                            index++;
                            // A split limit of 2 keeps any further = inside the value. For
                            // "NID=abc; Path=/", the first part gives [NID, abc], so nid becomes
                            // abc and the loop stops. A header without NID leaves nid null.
                            String[] pair = part.trim().split("=", 2);
                            if (pair.length == 2 && pair[0].equals("NID")) {
                                nid = pair[1];
                                break;
                            }
                        }
                    }
                    response = new TransportResponse(responseCode, null, waitMillis, nid);
                } catch (Throwable th) {
                    // On failure the body stream is closed, any close error is attached as
                    // suppressed, and the original exception is rethrown.
                    if (bodyStream != null) {
                        try {
                            bodyStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                // Closing the gzip wrapper also closes the underlying stream, which is closed
                // again below.
                if (bodyStream != null) {
                    bodyStream.close();
                }
            } catch (Throwable th3) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return response;
        }
        // For a redirect, the Location header becomes the response's location, the wait time is 0
        // and no cookie is read.
        String location = httpURLConnection.getHeaderField("Location");
        return new TransportResponse(responseCode, new URL(location), 0L, null);
    }

    /**
     * Returns the stored target unchanged, whatever message is passed.
     */
    @Override
    public Object getTarget(ComponentSource remoteMessage) {
        return this.target;
    }

    /**
     * Most branches answer result directly, while pickPhoto and callUssd hand it to the activity
     * to answer. An ActivityNotFoundException from starting an activity is answered with FALSE.
     */
    @Override
    public void onMethodCall(ChannelCall call, ResultCallback result) {
        MainActivity mainActivity = (MainActivity) this.target;
        // Throws NullPointerException for a null call before any dispatch takes place.
        call.getClass();
        try {
            String method = (String) call.method;
            // The switch uses the name's hash and then confirms with equals, so an unmatched name,
            // or a different name with the same hash, breaks out to notImplemented.
            switch (method.hashCode()) {
                case -1888735685:
                    if (method.equals("playSound")) {
                        SoundSynth soundSynth = mainActivity.soundSynth;
                        // The synth is created lazily on first use and kept on the activity, which
                        // shares it with preloadSounds.
                        if (soundSynth == null) {
                            Context applicationContext = mainActivity.getApplicationContext();
                            applicationContext.getClass();
                            soundSynth = new SoundSynth(applicationContext);
                            mainActivity.soundSynth = soundSynth;
                        }
                        String name = (String) call.argument("name");
                        if (name == null) {
                            name = "";
                        }
                        Double volume = (Double) call.argument("volume");
                        // A missing volume defaults to 1.0 and is narrowed to float.
                        float level = (float) (volume != null ? volume.doubleValue() : 1.0d);
                        // The loaded flag queues loading on the executor only once, across both
                        // playSound and preloadSounds.
                        if (!soundSynth.loaded) {
                            soundSynth.loaded = true;
                            soundSynth.executor.execute(new KindRunnable(3, soundSynth));
                        }
                        Integer sampleId = (Integer) soundSynth.sampleIds.get(name);
                        // A sound plays only when its name maps to a sample id that is in
                        // readySampleIds; otherwise nothing plays, yet the call still answers
                        // TRUE.
                        if (sampleId != null && soundSynth.readySampleIds.contains(sampleId)) {
                            soundSynth.pool.play(sampleId.intValue(), level, level, 1, 0, 1.0f);
                        }
                        result.success(Boolean.TRUE);
                        return;
                    }
                    break;
                case -1582038612:
                    if (method.equals("shareText")) {
                        String text = (String) call.argument("text");
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", text != null ? text : "");
                        // The chooser is shown with no title; if no app can handle it, the
                        // ActivityNotFoundException catch answers FALSE.
                        mainActivity.startActivity(Intent.createChooser(intent, null));
                        result.success(Boolean.TRUE);
                        return;
                    }
                    break;
                case -1450984815:
                    if (method.equals("pickPhoto")) {
                        // pickImage receives result and is responsible for answering it.
                        mainActivity.pickImage(result);
                        return;
                    }
                    break;
                case -1263203643:
                    if (method.equals("openUrl")) {
                        String url = (String) call.argument("url");
                        if (url == null) {
                            url = "";
                        }
                        if (url.startsWith("https://")) {
                            mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            result.success(Boolean.TRUE);
                            return;
                        }
                        result.success(Boolean.FALSE);
                        return;
                    }
                    break;
                case -788388728:
                    if (method.equals("showNotification")) {
                        String title = (String) call.argument("title");
                        if (title == null) {
                            title = "";
                        }
                        String body = (String) call.argument("body");
                        // The value returned by showBellNotification becomes the call result; a
                        // missing title or body becomes an empty string.
                        result.success(mainActivity.showBellNotification(title, body != null ? body : ""));
                        return;
                    }
                    break;
                case -454474302:
                    if (method.equals("openWifiSettings")) {
                        mainActivity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        result.success(Boolean.TRUE);
                        return;
                    }
                    break;
                case -172589843:
                    if (method.equals("callUssd")) {
                        String code = (String) call.argument("code");
                        String ussdCode = code != null ? code : "";
                        Integer sim = (Integer) call.argument("sim");
                        // A missing sim argument is passed as -1, and requestCallPermissions takes
                        // result and answers it.
                        mainActivity.requestCallPermissions(ussdCode, sim != null ? sim.intValue() : -1, result);
                        return;
                    }
                    break;
                case 96360:
                    if (method.equals("abi")) {
                        String[] abis = Build.SUPPORTED_ABIS;
                        abis.getClass();
                        // Reports the first supported ABI, or an empty string when the array is
                        // empty.
                        String abi = abis.length == 0 ? null : abis[0];
                        result.success(abi != null ? abi : "");
                        return;
                    }
                    break;
                case 458889118:
                    if (method.equals("simSlots")) {
                        TelephonyManager telephonyManager = mainActivity.getSystemService(TelephonyManager.class);
                        // Reports 1 when there is no TelephonyManager; Android R (API 30) and
                        // later use the active modem count, and earlier versions use the phone
                        // count.
                        result.success(Integer.valueOf(telephonyManager == null ? 1 : Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? telephonyManager.getActiveModemCount() : telephonyManager.getPhoneCount()));
                        return;
                    }
                    break;
                case 780852260:
                    if (method.equals("deviceInfo")) {
                        // Joins manufacturer, model and release version with | separators into a
                        // single string.
                        result.success(Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE);
                        return;
                    }
                    break;
                case 900412033:
                    if (method.equals("installApk")) {
                        String path = (String) call.argument("path");
                        result.success(mainActivity.installApk(path != null ? path : ""));
                        return;
                    }
                    break;
                case 1721146388:
                    if (method.equals("takeOpenBell")) {
                        // Read-and-clear: the current flag is returned and then reset, so a second
                        // call answers false until the activity sets it again.
                        result.success(mainActivity.openBellPending);
                        mainActivity.openBellPending = false;
                        return;
                    }
                    break;
                case 2005354669:
                    if (method.equals("preloadSounds")) {
                        SoundSynth soundSynth2 = mainActivity.soundSynth;
                        if (soundSynth2 == null) {
                            Context applicationContext2 = mainActivity.getApplicationContext();
                            applicationContext2.getClass();
                            soundSynth2 = new SoundSynth(applicationContext2);
                            mainActivity.soundSynth = soundSynth2;
                        }
                        if (!soundSynth2.loaded) {
                            soundSynth2.loaded = true;
                            // Same one-time load as in playSound; this only starts loading and
                            // answers TRUE without waiting for it to finish.
                            soundSynth2.executor.execute(new KindRunnable(3, soundSynth2));
                        }
                        result.success(Boolean.TRUE);
                        return;
                    }
                    break;
            }
            // Reached by any name that matched no branch.
            result.notImplemented();
        } catch (ActivityNotFoundException unused) {
            // startActivity throws this when no app handles the intent, and the call is then
            // answered FALSE instead of failing.
            result.success(Boolean.FALSE);
        }
    }

    /**
     * Routes a finished task by kind: 2 answers a channel result, 3 completes an Intent, 4
     * resolves a completion with null, 5 cancels a future, and every other kind resumes a
     * coroutine.
     */
    @Override
    public void onTaskComplete(PendingTask task) {
        switch (this.kind) {
            case 2:
                ResultCallback resultCallback = (ResultCallback) this.target;
                if (task.isSuccessful()) {
                    resultCallback.success(task.getResult());
                } else {
                    Throwable exception = task.getException();
                    // The error message is the exception's message and may be null. The details
                    // map always holds code unknown plus a message, which falls back to generic
                    // text when there is no exception.
                    String message = exception != null ? exception.getMessage() : null;
                    HashMap details = new HashMap();
                    details.put("code", "unknown");
                    if (exception != null) {
                        details.put("message", exception.getMessage());
                    } else {
                        details.put("message", "An unknown error has occurred.");
                    }
                    resultCallback.error("firebase_messaging", message, details);
                }
                return;
            case 3:
                WakeLockHelper.completeIntent((Intent) this.target);
                return;
            case 4:
                ((ServiceIntentTask) this.target).completion.setResult(null);
                return;
            case 5:
                ((ScheduledFuture) this.target).cancel(false);
                return;
            default:
                CancellableCall continuation = (CancellableCall) this.target;
                // Throws NullPointerException for a null task.
                task.getClass();
                if (task.isSuccessful()) {
                    // The task's result is wrapped as a successful Result before resuming.
                    continuation.resume(Result.box_impl(Result.constructor_impl(task.getResult())));
                } else {
                    Exception exception = task.getException();
                    if (exception == null) {
                        // A failed task that has no exception still resumes with a failure,
                        // carrying a generic Unknown error exception.
                        exception = new Exception("Unknown error");
                    }
                    continuation.resume(Result.box_impl(Result.constructor_impl(new Result.Failure(exception))));
                }
                return;
        }
    }

    /**
     * Completes the KeyEventCallback held in the target handler's own target. handled comes from
     * the reply's handled field, and a null reply or a JSON error yields false.
     */
    @Override
    public void onKeyEventHandled(Object reply) {
        NativeBridgeHandler handler = (NativeBridgeHandler) this.target;
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventCallback) handler.target).complete(handled);
    }

    /**
     * The caller must pair kind with a target of the type that kind's branches cast to.
     */
    public NativeBridgeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
