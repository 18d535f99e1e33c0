package json;

import java.io.IOException;

/**
 * Writes one value of the class it is registered for. An object encoder adds the object's fields
 * with JsonValueWriter.add; a value encoder writes one value with JsonValueWriter.encode.
 */
public interface JsonEncoder {
    void encode(Object value, JsonValueWriter writer) throws IOException;
}
