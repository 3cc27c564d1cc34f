package app.symbol.decode;

/**
 * Mutable pair of an int count and a double weight.
 */
final class Sample {
    int count;

    double weight;
}
