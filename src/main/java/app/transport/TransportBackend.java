package app.transport;

import encoding.EncoderConfig;

/**
 * The log upload's settings: how long to wait for the server's answer, and how requests are
 * written.
 */
public final class TransportBackend {
    public final int readTimeout;
    public final EncoderConfig encoder;

    public TransportBackend(int readTimeout, EncoderConfig encoder) {
        this.readTimeout = readTimeout;
        this.encoder = encoder;
    }
}
