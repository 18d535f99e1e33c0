package backend;

import persistence.FlutterRegistry;

/**
 * Uploads the transport's metrics from its store.
 */
public final class MetricsUploader {
    public final FlutterRegistry store;

    public MetricsUploader(FlutterRegistry store) {
        this.store = store;
    }
}
