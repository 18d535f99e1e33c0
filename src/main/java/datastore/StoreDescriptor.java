package datastore;

/**
 * Names a preferences data store.
 */
public final class StoreDescriptor {
    public final String name;

    public StoreDescriptor(String name) {
        this.name = name;
    }
}
