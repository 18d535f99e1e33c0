package random;

import java.util.Random;

/**
 * A seeded random source: the same seed gives the same sequence.
 */
public class RandomStream extends Random implements RandomSequence {
    public RandomStream(long seed) {
        super(seed);
    }
}
