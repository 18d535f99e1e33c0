package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import mg.mikonnect.mikonnect_client.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundBankTest {
    private static final String[] NAMES = {"shake", "knock", "step", "safe", "home", "capture", "back", "yard", "turn",
            "tick", "join", "react", "paiky", "win", "lose", "chess_move", "chess_move_opp", "chess_capture",
            "chess_castle", "chess_check", "chess_promote", "chess_mate", "chess_start", "chess_end", "chess_illegal",
            "chess_low_time"};

    private MainActivity activity;
    private FlutterEngine engine;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        engine = activity.getFlutterEngine();
    }

    private Object call(String method, Map<String, Object> arguments) {
        return engine.invokeMethod(MainActivity.CHANNEL, method, arguments).result;
    }

    private void awaitBank() throws Exception {
        activity.soundSynth.executor.submit(() -> { }).get();
    }

    private File wav(String name) {
        return new File(activity.getCacheDir(), "son_jeu_" + name + ".wav");
    }

    @Test
    public void preloadWritesAndLoadsAll26SoundsOnce() throws Exception {
        assertEquals(true, call("preloadSounds", null));
        SoundSynth synth = activity.soundSynth;
        call("preloadSounds", null);
        awaitBank();
        assertEquals(26, synth.sampleIds.size());
        for (String name : NAMES) {
            assertTrue(name, synth.sampleIds.containsKey(name));
            byte[] bytes = Files.readAllBytes(wav(name).toPath());
            ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(name, bytes.length - 8, header.getInt(4));
            assertEquals(name, bytes.length - 44, header.getInt(40));
        }
        byte[] knock = Files.readAllBytes(wav("knock").toPath());
        ByteBuffer header = ByteBuffer.wrap(knock).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(knock, 0, 4, "US-ASCII"));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(22050, header.getInt(24));
        assertEquals(16, header.getShort(34));
        // knock is 0.12 s: 2646 samples of 2 bytes.
        assertEquals(2646 * 2, header.getInt(40));
        // The second preload queued nothing: the pool gave out 26 ids, one for each sound.
        assertEquals(IntStream.rangeClosed(1, 26).boxed().collect(Collectors.toSet()), new HashSet<>(synth.sampleIds.values()));
    }

    @Test
    public void playSoundPlaysOnlyLoadedSamplesAtTheGivenVolume() throws Exception {
        assertEquals(true, call("playSound", Map.of("name", "yard", "volume", 0.25)));
        awaitBank();
        ShadowSoundPool pool = shadowOf(activity.soundSynth.pool);
        String yard = wav("yard").getPath();
        // Still loading: skipped, and the call still answers true.
        assertEquals(true, call("playSound", Map.of("name", "yard", "volume", 0.25)));
        assertFalse(pool.wasPathPlayed(yard));

        pool.notifyPathLoaded(yard, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, call("playSound", Map.of("name", "yard", "volume", 0.25)));
        assertEquals(0.25f, pool.getPathPlaybacks(yard).get(0).leftVolume, 0f);
        call("playSound", Map.of("name", "yard"));
        assertEquals(1.0f, pool.getPathPlaybacks(yard).get(1).rightVolume, 0f);

        pool.clearPlayed();
        assertEquals(true, call("playSound", Map.of("name", "bell")));
        for (String name : NAMES) {
            assertFalse(name, pool.wasPathPlayed(wav(name).getPath()));
        }
    }
}
