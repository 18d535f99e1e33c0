/*
 * Runs one of eight branches chosen by kind. They send process-wide pause and stop events, save a
 * string queue to SharedPreferences, end a messaging intent that ran too long, load game sounds
 * into a SoundPool, post a bridge handler, act on a messaging holder when it is enabled, and
 * prefetch Flutter's default font manager. Instances share no state; each branch reads only its
 * own target, with the type fixed by its cast. Kind 5 is the one branch not described here.
 */
package androidx.lifecycle;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.util.Log;

import app.transport.NativeBridgeHandler;
import persistence.FlutterRegistry;
import entries.NamedEntry;
import fonts.FontPrefetchHolder;
import markers.EntryMarker;
import messaging.MessagingKeyHolder;
import messaging.MessagingTokenHolder;
import messaging.PreferenceQueue;
import messaging.ServiceIntentTask;
import messaging.StateHolder;
import app.sound.ChimeFactory;
import app.sound.ProceduralSoundTask;
import app.sound.SoundSpecFactory;
import app.sound.SoundSynth;

import io.flutter.plugin.platform.l_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

/**
 * Runs one of several unrelated tasks, chosen by kind. target holds that task's object and is cast per
 * kind, so a mismatched kind and object fails with ClassCastException only when run.
 */
public final class KindRunnable implements Runnable {
    /**
     * Values 0 to 6 pick a case, and any other value, negatives included, reaches the font
     * prefetch default.
     */
    public final int kind;

    public final Object target;

    public KindRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always builds kind 6 and keeps only the entry; marker is ignored. The entry's key must be a
     * MessagingKeyHolder.
     */
    public KindRunnable(Map.Entry entry, EntryMarker marker) {
        this.kind = 6;
        this.target = entry;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
                LifecycleRegistry registry = owner.registry;
                // Pauses only if nothing was resumed since this was posted; pauseSent then records that
                // the pause went out.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // Stop needs both a zero started count and a dispatched pause, so within this run
                // ON_STOP never comes before ON_PAUSE.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    // The flag is set only after ON_STOP has been dispatched.
                    owner.stopSent = true;
                }
                return;
            case 1:
                PreferenceQueue queue = (PreferenceQueue) this.target;
                // Persists the queued items as one separator-joined string.
                synchronized (queue.items) {
                    // Holding the items lock while building the string keeps other writers from
                    // changing the collection mid-iteration.
                    SharedPreferences.Editor editor = queue.preferences.edit();
                    String key = queue.key;
                    StringBuilder builder = new StringBuilder();
                    for (String item : queue.items) {
                        builder.append(item);
                        // The separator follows every item, the last one too: items a and b with
                        // "," give "a,b,", and an empty queue saves "".
                        builder.append(queue.separator);
                    }
                    // apply() writes in the background, so a read straight after sees the
                    // in-memory value but the disk write may still be pending.
                    editor.putString(key, builder.toString()).apply();
                    return;
                }
            case 2:
                ServiceIntentTask serviceIntentTask = (ServiceIntentTask) this.target;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + serviceIntentTask.intent.getAction() + " finishing.");
                // Completing with null lets whoever waits on the completion go on even though the
                // intent was not handled.
                serviceIntentTask.completion.setResult(null);
                return;
            case 3:
                final SoundSynth soundSynth = (SoundSynth) this.target;
                final SoundPool soundPool = soundSynth.pool;
                final Context context = soundSynth.context;
                // Pairs the 26 sound keys with their generators. Some keys differ from their
                // method: "yard" uses pop and "paiky" uses clack. Each generator gives the float
                // samples later cast at the synthesis step.
                NamedEntry[] namedEntryArr = {new NamedEntry("shake", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "shake", "shake()[F", 0, 0, 3)), new NamedEntry("knock", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "knock", "knock()[F", 0, 0, 6)), new NamedEntry("step", new SoundSpecFactory(soundSynth, 8)), new NamedEntry("safe", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "safe", "safe()[F", 0, 0, 7)), new NamedEntry("home", new SoundSpecFactory(soundSynth, 12)), new NamedEntry("capture", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "capture", "capture()[F", 0, 0, 8)), new NamedEntry("back", new SoundSpecFactory(soundSynth, 0)), new NamedEntry("yard", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "pop", "pop()[F", 0, 0, 9)), new NamedEntry("turn", new SoundSpecFactory(soundSynth, 1)), new NamedEntry("tick", new SoundSpecFactory(soundSynth, 2)), new NamedEntry("join", new SoundSpecFactory(soundSynth, 3)), new NamedEntry("react", new SoundSpecFactory(soundSynth, 4)), new NamedEntry("paiky", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "clack", "clack()[F", 0, 0, 0)), new NamedEntry("win", new SoundSpecFactory(soundSynth, 5)), new NamedEntry("lose", new SoundSpecFactory(soundSynth, 6)), new NamedEntry("chess_move", new SoundSpecFactory(soundSynth, 7)), new NamedEntry("chess_move_opp", new SoundSpecFactory(soundSynth, 9)), new NamedEntry("chess_capture", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "chessCapture", "chessCapture()[F", 0, 0, 1)), new NamedEntry("chess_castle", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "chessCastle", "chessCastle()[F", 0, 0, 2)), new NamedEntry("chess_check", new ChimeFactory(soundSynth, 0)), new NamedEntry("chess_promote", new ChimeFactory(soundSynth, 1)), new NamedEntry("chess_mate", new ChimeFactory(soundSynth, 2)), new NamedEntry("chess_start", new SoundSpecFactory(soundSynth, 10)), new NamedEntry("chess_end", new SoundSpecFactory(soundSynth, 11)), new NamedEntry("chess_illegal", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "chessIllegal", "chessIllegal()[F", 0, 0, 4)), new NamedEntry("chess_low_time", new ProceduralSoundTask(0, soundSynth, SoundSynth.class, "chessLowTime", "chessLowTime()[F", 0, 0, 5))};
                // LinkedHashMap keeps the array order, so sounds load in the listed order;
                // mapCapacity(26) sizes it so that no rehash occurs.
                LinkedHashMap generators = new LinkedHashMap(MapsKt.mapCapacity(26));
                // The bound is fixed at 26, so a new array entry is only loaded if this bound
                // grows with it.
                for (int i = 0; i < 26; i++) {
                    NamedEntry namedEntry = namedEntryArr[i];
                    generators.put(namedEntry.name, namedEntry.value);
                }
                // Each sound comes from a bundled raw resource if present, else it is synthesized into a cached WAV file.
                for (Map.Entry entry : (Set<Map.Entry>) generators.entrySet()) {
                    final String name = (String) entry.getKey();
                    Function0 generator = (Function0) entry.getValue();
                    try {
                        // getIdentifier returns 0 when no raw resource named "jeu_" plus the key
                        // exists, which sends the sound to synthesis.
                        int identifier = context.getResources().getIdentifier("jeu_" + name, "raw", context.getPackageName());
                        ConcurrentHashMap sampleIds = soundSynth.sampleIds;
                        if (identifier != 0) {
                            // The sample id lands in sampleIds under the key, so players look it
                            // up by name.
                            sampleIds.put(name, Integer.valueOf(soundPool.load(context, identifier, 1)));
                        } else {
                            // The cache file is rewritten on every run rather than reused.
                            File file = new File(context.getCacheDir(), "son_jeu_" + name + ".wav");
                            // The generator runs only here, so bundled sounds never pay for
                            // synthesis.
                            byte[] wavBytes = SoundSynth.toWavBytes((float[]) generator.invoke());
                            // A write or load failure skips just this sound: no sampleIds entry is
                            // made and the loop goes on to the next key.
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                try {
                                    fileOutputStream.write(wavBytes);
                                } catch (Throwable th) {
                                    // Closes the stream, adds any close failure as a suppressed
                                    // exception, then the original is rethrown.
                                    CloseableKt.closeFinally(fileOutputStream, th);
                                    throw th;
                                }
                                fileOutputStream.close();
                                // Loads only after the stream is closed, so SoundPool reads a
                                // complete file.
                                sampleIds.put(name, Integer.valueOf(soundPool.load(file.getPath(), 1)));
                            } catch (Exception unused) {
                            }
                        }
                    } catch (Exception unused2) {
                    }
                }
                return;
            case 4:
                // Wraps the holder in a kind-8 NativeBridgeHandler and posts it through the
                // registry instead of running it on this thread.
                final StateHolder stateHolder = (StateHolder) this.target;
                ((FlutterRegistry) stateHolder.registry).post(new NativeBridgeHandler(8, stateHolder));
                return;
            case 5:
                ((l_2) this.target).d(false);
                return;
            case 6:
                // Only the entry's key is read; its value plays no part.
                MessagingTokenHolder messagingTokenHolder = ((MessagingKeyHolder) ((Map.Entry) this.target).getKey()).holder;
                // When the holder is disabled the branch does nothing.
                if (messagingTokenHolder.isEnabled()) {
                    messagingTokenHolder.messaging.m();
                    return;
                }
                return;
            // Expects a FontPrefetchHolder and asks its owner's FlutterJNI to prefetch the default
            // font manager.
            default:
                ((FontPrefetchHolder) this.target).owner.flutterJNI.prefetchDefaultFontManager();
                return;
        }
    }
}
