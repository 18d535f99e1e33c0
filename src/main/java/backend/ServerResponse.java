package backend;

import android.util.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * The server's answer to an upload: how long to wait before the next one.
 */
public final class ServerResponse {
    public final long waitMillis;

    public ServerResponse(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    /**
     * Reads {"nextRequestWaitMillis": n}; the number may come as a string, other fields are skipped.
     */
    public static ServerResponse parse(BufferedReader reader) throws IOException {
        JsonReader json = new JsonReader(reader);
        long waitMillis = 0;
        json.beginObject();
        while (json.hasNext()) {
            if (json.nextName().equals("nextRequestWaitMillis")) {
                waitMillis = json.nextLong();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        return new ServerResponse(waitMillis);
    }
}
