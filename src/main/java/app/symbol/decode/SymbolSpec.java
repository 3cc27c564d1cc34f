package app.symbol.decode;

/**
 * Static table of supported symbol sizes, which SymbolDecoder.mapLayout searches by height and
 * width to get region and block layout. Each entry is built once in the static initializer through
 * a private constructor and read through public fields.
 */
public final class SymbolSpec {
    /**
     * Full width in modules, border lines included; rectangular entries are wider than high, such
     * as 18 × 8.
     */
    public int width;

    public int height;

    /**
     * Data codewords in one block; mapLayout multiplies this by blockCount for the total.
     */
    public int dataCodewords;

    /**
     * Error codewords in one block, passed to MaskScorer.correct.
     */
    public int errorCodewords;

    /**
     * Number of interleaved blocks; 10 makes mapLayout shorten the last two by one data codeword.
     */
    public int blockCount;

    /**
     * Interior size of one data region; each region adds two border lines per direction, so a
     * width of 32 with regions of 14 holds two regions.
     */
    public int regionWidth;

    public int regionHeight;

    /**
     * Searched linearly; no two entries share the same width and height.
     */
    public static SymbolSpec[] sizes;

    static {
        // The 52 × 52 entry, for example, has two blocks of 102 data and 42 error codewords, which
        // gives mapLayout a total of 204.
        SymbolSpec.sizes = new SymbolSpec[]{new SymbolSpec(10, 10, 3, 5, 1, 8, 8, 8, 8, 3),
                new SymbolSpec(12, 12, 5, 7, 1, 10, 10, 10, 10, 5), new SymbolSpec(14, 14, 8, 10, 1, 12, 12, 12, 12, 8),
                new SymbolSpec(16, 16, 12, 12, 1, 14, 14, 14, 14, 12),
                new SymbolSpec(18, 18, 18, 14, 1, 16, 16, 16, 16, 18),
                new SymbolSpec(20, 20, 22, 18, 1, 18, 18, 18, 18, 22),
                new SymbolSpec(22, 22, 30, 20, 1, 20, 20, 20, 20, 30),
                new SymbolSpec(24, 24, 36, 24, 1, 22, 22, 22, 22, 36),
                new SymbolSpec(26, 26, 44, 28, 1, 24, 24, 24, 24, 44),
                new SymbolSpec(32, 32, 62, 36, 1, 14, 14, 28, 28, 62),
                new SymbolSpec(36, 36, 86, 42, 1, 16, 16, 32, 32, 86),
                new SymbolSpec(40, 40, 114, 48, 1, 18, 18, 36, 36, 114),
                new SymbolSpec(44, 44, 144, 56, 1, 20, 20, 40, 40, 144),
                new SymbolSpec(48, 48, 174, 68, 1, 22, 22, 44, 44, 174),
                new SymbolSpec(52, 52, 102, 42, 2, 24, 24, 48, 48, 204),
                new SymbolSpec(64, 64, 140, 56, 2, 14, 14, 56, 56, 280),
                new SymbolSpec(72, 72, 92, 36, 4, 16, 16, 64, 64, 368),
                new SymbolSpec(80, 80, 114, 48, 4, 18, 18, 72, 72, 456),
                new SymbolSpec(88, 88, 144, 56, 4, 20, 20, 80, 80, 576),
                new SymbolSpec(96, 96, 174, 68, 4, 22, 22, 88, 88, 696),
                new SymbolSpec(104, 104, 136, 56, 6, 24, 24, 96, 96, 816),
                new SymbolSpec(120, 120, 175, 68, 6, 18, 18, 108, 108, 1050),
                new SymbolSpec(132, 132, 163, 62, 8, 20, 20, 120, 120, 1304),
                new SymbolSpec(144, 144, 156, 62, 10, 22, 22, 132, 132, 1558),
                new SymbolSpec(18, 8, 5, 7, 1, 16, 6, 16, 6, 3), new SymbolSpec(32, 8, 10, 11, 1, 14, 6, 28, 6, 11),
                new SymbolSpec(26, 12, 16, 14, 1, 24, 10, 24, 10, 16), new SymbolSpec(36, 12, 22, 18, 1, 16, 10, 32, 10, 22),
                new SymbolSpec(36, 16, 32, 24, 1, 16, 14, 32, 14, 32), new SymbolSpec(48, 16, 49, 28, 1, 22, 14, 44, 14, 49)};
    }

    /**
     * Arguments run width, height, data and error codewords per block, block count, then region
     * width and height, followed by three more values.
     */
    private SymbolSpec(final int width, final int height, final int dataCodewords, final int errorCodewords,
                       final int blockCount, final int regionWidth, final int regionHeight, final int mappingWidth, final int mappingHeight,
                       final int totalDataCodewords) {
        this.width = width;
        this.height = height;
        this.dataCodewords = dataCodewords;
        this.errorCodewords = errorCodewords;
        this.blockCount = blockCount;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
    }
}
