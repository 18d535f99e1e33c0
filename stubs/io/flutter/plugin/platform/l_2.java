// Stand-in for the Flutter engine's platform part that KindRunnable kind 5 calls; it records the last value.
package io.flutter.plugin.platform;

public class l_2 {
    public Boolean lastValue;

    public void d(boolean value) {
        lastValue = value;
    }
}
