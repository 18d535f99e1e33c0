package mg.mikonnect.mikonnect_client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: launches MainActivity and sends the calls that the Dart side would send on its
 * channel, printing each reply. Run with mvn test -Dtest=ChannelExample.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FlutterEngine engine = activity.getFlutterEngine();
        System.out.println("deviceInfo -> " + engine.invokeMethod(MainActivity.CHANNEL, "deviceInfo", null));
        System.out.println("preloadSounds -> " + engine.invokeMethod(MainActivity.CHANNEL, "preloadSounds", null));
        activity.soundSynth.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("sounds made: " + activity.soundSynth.sampleIds.size());
        System.out.println("playSound knock -> " + engine.invokeMethod(MainActivity.CHANNEL, "playSound", Map.of("name", "knock", "volume", 0.5)));
        System.out.println("fly -> " + engine.invokeMethod(MainActivity.CHANNEL, "fly", null));
    }
}
