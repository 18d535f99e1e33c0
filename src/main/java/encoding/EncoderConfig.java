package encoding;

/**
 * The encoder settings that requests are written with.
 */
public final class EncoderConfig {
    public final Object config;

    public EncoderConfig(Object config) {
        this.config = config;
    }
}
