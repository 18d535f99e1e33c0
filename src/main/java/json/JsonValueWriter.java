/*
 * Encodes a value tree into one JsonWriter: encode picks a branch by type and recurses through
 * collections and maps, and add writes a field name before encoding its value. Registered encoders
 * receive this writer and call add or encode on it, so their output lands in the same stream.
 * finish must be called last to flush that stream.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

import serialization.EncodeError;

/**
 * Writes values as JSON: strings, numbers, booleans, byte arrays (Base64), collections, maps,
 * and any other class by the encoder registered for it.
 */
public final class JsonValueWriter {
    public final JsonWriter jsonWriter;
    private final Map<Class<?>, JsonEncoder> objectEncoders;
    private final Map<Class<?>, JsonEncoder> valueEncoders;
    private final JsonEncoder fallbackEncoder;
    private final boolean ignoreNulls;

    public JsonValueWriter(Writer writer, Map<Class<?>, JsonEncoder> objectEncoders, Map<Class<?>, JsonEncoder> valueEncoders,
                           JsonEncoder fallbackEncoder, boolean ignoreNulls) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNulls = ignoreNulls;
    }

    /**
     * Writes one field of the object being encoded; a null value is left out when nulls are ignored.
     */
    public JsonValueWriter add(String name, Object value) throws IOException {
        // When nulls are kept, the name is still written and encode emits a JSON null.
        if (value == null && ignoreNulls) {
            return this;
        }
        jsonWriter.name(name);
        return encode(value);
    }

    public JsonValueWriter encode(Object value) throws IOException {
        if (value == null) {
            jsonWriter.nullValue();
        } else if (value instanceof String) {
            jsonWriter.value((String) value);
        } else if (value instanceof Boolean) {
            jsonWriter.value((Boolean) value);
        } else if (value instanceof Number) {
            jsonWriter.value((Number) value);
        } else if (value instanceof byte[]) {
            // NO_WRAP keeps the Base64 text on one line, with no newline characters.
            jsonWriter.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        } else if (value instanceof Collection) {
            jsonWriter.beginArray();
            for (Object item : (Collection<?>) value) {
                encode(item);
            }
            jsonWriter.endArray();
        } else if (value instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Map entries go through add, so null values are dropped under ignoreNulls; keys
                // become strings, and a null key becomes "null".
                add(String.valueOf(entry.getKey()), entry.getValue());
            }
            jsonWriter.endObject();
        } else if (valueEncoders.containsKey(value.getClass())) {
            valueEncoders.get(value.getClass()).encode(value, this);
        } else {
            // Example: if a class has no object encoder and fallbackEncoder is null, encode throws
            // EncodeError naming the class.
            JsonEncoder encoder = objectEncoders.getOrDefault(value.getClass(), fallbackEncoder);
            if (encoder == null) {
                throw new EncodeError("Couldn't find encoder for type " + value.getClass().getCanonicalName());
            }
            jsonWriter.beginObject();
            encoder.encode(value, this);
            jsonWriter.endObject();
        }
        return this;
    }

    /**
     * Ends the output: what was written is flushed to the underlying writer.
     */
    public void finish() throws IOException {
        jsonWriter.flush();
    }
}
