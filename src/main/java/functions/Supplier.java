package functions;

/**
 * A value made on demand. The sound factories, z and PreferencesProvider are suppliers.
 */
public interface Supplier {
    Object get();
}
