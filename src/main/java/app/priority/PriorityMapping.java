package app.priority;

/**
 * How urgently a context's events go out; the stored value is the ordinal.
 */
public enum PriorityMapping {
    DEFAULT,
    VERY_LOW,
    HIGHEST;

    public static PriorityMapping fromValue(int value) {
        switch (value) {
            case 0:
                return DEFAULT;
            case 1:
                return VERY_LOW;
            case 2:
                return HIGHEST;
            default:
                throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
    }
}
