package entries;

/**
 * A name paired with a value.
 */
public final class NamedEntry {
    public final String name;
    public final Object value;

    public NamedEntry(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
