package app.symbol.decode;

/**
 * Pair of double scale factors for the x and y directions.
 */
final class Vector2 {
    double scaleX;
    double scaleY;
}
