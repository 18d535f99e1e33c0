// Stand-in for the Flutter engine's native interface; it records what it was asked.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public int fontManagerPrefetches;

    public void prefetchDefaultFontManager() {
        fontManagerPrefetches++;
    }
}
