package app.symbol.decode;

/**
 * Four double margin widths, one per side, kept as mutable package fields.
 */
final class Margins {
    double left;
    double top;

    double right;

    double bottom;
}
