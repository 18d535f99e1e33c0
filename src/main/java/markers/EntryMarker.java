package markers;

/**
 * Marker type: only selects a constructor overload.
 */
public final class EntryMarker {
}
