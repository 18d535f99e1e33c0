package messaging;

/**
 * Where a component is looked up from.
 */
public interface ComponentSource {
}
