package random;

/**
 * A source of random doubles in [0, 1).
 */
public interface RandomSequence {
    double nextDouble();
}
