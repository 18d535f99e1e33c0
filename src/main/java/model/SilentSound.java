package model;

/**
 * A sound with no samples: what a sound factory gives for a variant it has no sound for.
 */
public final class SilentSound {
}
