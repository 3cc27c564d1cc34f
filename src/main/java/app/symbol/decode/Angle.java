package app.symbol.decode;

/**
 * Mutable holder for one angle, stored as a double.
 */
final class Angle {
    double angle;
}
