package app.symbol.decode;

/**
 * Four double edges of a rectangle, stored as left, top, right and bottom.
 */
final class Box {
    double left;
    double top;

    double right;

    double bottom;
}
