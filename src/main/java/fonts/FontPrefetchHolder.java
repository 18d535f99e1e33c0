package fonts;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The engine whose default font manager is prefetched.
 */
public final class FontPrefetchHolder {
    public final FlutterEngine owner;

    public FontPrefetchHolder(FlutterEngine owner) {
        this.owner = owner;
    }
}
