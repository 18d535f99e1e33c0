package json;

import java.util.Map;

/**
 * The encoders per class that JSON is written with; fallbackEncoder, when set, writes as an
 * object any class that has none.
 */
public final class JsonEncoderSettings {
    public final Map<Class<?>, JsonEncoder> objectEncoders;
    public final Map<Class<?>, JsonEncoder> valueEncoders;
    public final JsonEncoder fallbackEncoder;
    public final boolean ignoreNulls;

    public JsonEncoderSettings(Map<Class<?>, JsonEncoder> objectEncoders, Map<Class<?>, JsonEncoder> valueEncoders,
                               JsonEncoder fallbackEncoder, boolean ignoreNulls) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNulls = ignoreNulls;
    }
}
