package messaging;

/**
 * Five values handed on together; each user gives them its own meaning.
 */
public final class StateHolder {
    public final Object registry;
    public final Object primary;
    public final Object secondary;
    public final Object label;
    public final Object extra;

    public StateHolder(Object registry, Object primary, Object secondary, Object label, Object extra) {
        this.registry = registry;
        this.primary = primary;
        this.secondary = secondary;
        this.label = label;
        this.extra = extra;
    }
}
