/*
 * Names where events are sent: a backend, a priority and that backend's extras. builder() returns
 * a BellController made with two nulls, with its priority preset to DEFAULT.
 */
package routing;

import app.priority.PriorityMapping;
import core.BellController;

/**
 * Where events go: a backend, at a priority, with the backend's extras.
 */
public final class DeliveryTarget {
    public final String backendName;
    public final PriorityMapping priority;
    public final byte[] extras;

    public DeliveryTarget(String backendName, PriorityMapping priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    public static BellController builder() {
        BellController builder = new BellController(null, null);
        builder.priority = PriorityMapping.DEFAULT;
        return builder;
    }
}
