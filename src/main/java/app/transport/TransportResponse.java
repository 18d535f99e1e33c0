/*
 * Holds the outcome of one HTTP log request: the status code, a location set only for redirects,
 * and a server wait time and NID cookie set only for a 200 reply.
 */
package app.transport;

import java.net.URL;

public final class TransportResponse {
    public final int statusCode;
    public final URL location;
    public final long waitMillis;
    public final String cookie;

    public TransportResponse(int statusCode, URL location, long waitMillis, String cookie) {
        this.statusCode = statusCode;
        this.location = location;
        this.waitMillis = waitMillis;
        this.cookie = cookie;
    }
}
