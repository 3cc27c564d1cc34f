package app.symbol.decode;

/**
 * Pair of mutable int offsets along the x and y axes.
 */
final class Offset {
    int xOffset;
    int yOffset;
}
