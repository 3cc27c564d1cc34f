package app.symbol.decode;

/**
 * Pair of int indexes that name one grid cell by row and column.
 */
final class Cell {
    int rowIndex;
    int colIndex;
}
