/*
 * Has to be driven in order: decode, then mapLayout, then correctErrors. Each step returns early
 * once errorCode is set, so a failure at any stage reaches the caller as a negative result from
 * correctErrors. decode finds a grey threshold, boxes the largest dark area, and picks the tilt at
 * which the dark pixels fit the smallest rectangle. It then chooses the quarter turn whose bottom
 * and left edges are solid, counts modules from the alternating top and right edges, and samples
 * each module's centre into a boolean map for SymbolDecoder. The sampling steps share the centre,
 * tilt, edges, pitch and turn fields.
 */
package app.symbol.decode;

/**
 * Finds the Data Matrix symbol in a grey picture, samples its modules and hands them to
 * SymbolDecoder. The symbol is dark on a light ground with its quiet zone, in any of the four
 * quarter turns and tilted by a few degrees.
 */
final class DecodeState {

    /**
     * These codes are stored in errorCode, where 0 means no failure; correctErrors returns codes 1
     * to 4 negated.
     */
    private static final int NO_SYMBOL = 1;

    private static final int NO_FINDER = 2;

    private static final int BAD_SIZE = 3;

    private static final int BAD_LAYOUT = 4;

    private static final int UNCORRECTABLE = 5;

    // Least difference between the dark and the light grey level
    private static final int MIN_CONTRAST = 40;

    // Largest tilt searched, in degrees
    private static final int MAX_TILT = 15;

    // The symbol's right and up directions in the tilted frame, a quarter turn apart
    private static final int[] TURN_U = {1, 0, -1, 0};

    /**
     * With turn 0, right is +u and up is −v, because v grows downwards in the picture; with turn
     * 1, right is −v and up is −u.
     */
    private static final int[] TURN_V = {0, -1, 0, 1};

    /**
     * Stays null unless decode got as far as a valid size, and in that case errorCode is set.
     */
    SymbolDecoder decoder;

    int errorCode;

    /**
     * Indexed [y][x]; grey levels are read unsigned through & 0xFF.
     */
    private byte[][] matrix;

    private int rows;

    private int cols;

    /**
     * Pixels strictly below this level count as dark; set to -1 when the picture lacks contrast.
     */
    private int threshold;

    /**
     * Centre of the dark box in pixels; the tilted frame (u, v) is measured from here.
     */
    private final Offset centre = new Offset();

    private final Angle tilt = new Angle();

    // The symbol's outer edges in the tilted frame around the centre
    private final Margins edges = new Margins();

    /**
     * Module width and height in pixels along the symbol's right and up directions.
     */
    private final Vector2 pitch = new Vector2();

    /**
     * The quarter turn 0..3 that indexes TURN_U and TURN_V for the symbol's right direction;
     * turn+1 gives its up direction.
     */
    private int turn;

    final void decode(final int rows, final int cols, final byte[][] matrix) {
        this.decoder = null;
        this.errorCode = 0;
        this.matrix = matrix;
        this.rows = rows;
        this.cols = cols;
        this.threshold = this.findThreshold();
        // When there is no contrast, the box search is skipped and the failure is reported as
        // NO_SYMBOL.
        final Box box = this.threshold < 0 ? null : this.findSymbolBox();
        if (box == null) {
            this.errorCode = NO_SYMBOL;
            return;
        }
        this.findTilt(box);
        if (!this.findOrientation()) {
            this.errorCode = NO_FINDER;
            return;
        }
        // Count the timing edges' modules near the edge, then again half a module in
        int symbolRows = 0;
        int symbolCols = 0;
        double heightInset = 1.5;
        double widthInset = 1.5;
        // The first pass samples 1.5 pixels in from the edge. The second samples half a module in,
        // using the first pitch, unless that inset is under one pixel. Example: 10 dark runs on
        // the top edge give 20 columns; a width of 100 gives scaleX 5, so the right edge is
        // rescanned 2.5 pixels in.
        for (int pass = 0; pass < 2 && heightInset >= 1 && widthInset >= 1; ++pass) {
            symbolCols = 2 * this.scan(2, heightInset, true);
            symbolRows = 2 * this.scan(3, widthInset, true);
            if (symbolCols == 0 || symbolRows == 0) {
                // The zero count is kept and goes to the size check below.
                break;
            }
            this.pitch.scaleX = this.length(true) / symbolCols;
            this.pitch.scaleY = this.length(false) / symbolRows;
            heightInset = this.pitch.scaleY / 2;
            widthInset = this.pitch.scaleX / 2;
        }
        if (!SymbolDecoder.isValidSize(symbolRows, symbolCols)) {
            this.errorCode = BAD_SIZE;
            return;
        }
        // Row 0 of the map is the symbol's bottom row, since isDark(cell) measures up from the
        // bottom edge.
        final boolean[][] map = new boolean[symbolRows][symbolCols];
        final Cell cell = new Cell();
        for (cell.rowIndex = 0; cell.rowIndex < symbolRows; ++cell.rowIndex) {
            for (cell.colIndex = 0; cell.colIndex < symbolCols; ++cell.colIndex) {
                map[cell.rowIndex][cell.colIndex] = this.isDark(cell);
            }
        }
        this.decoder = new SymbolDecoder(map, symbolRows, symbolCols);
    }

    final void mapLayout() {
        if (this.decoder == null) {
            return;
        }
        if (!this.decoder.mapLayout()) {
            this.errorCode = BAD_LAYOUT;
            return;
        }
        this.decoder.extractCodewords();
    }

    final int correctErrors() {
        if (this.errorCode != 0) {
            // Earlier failures come back negated, for example -3 for BAD_SIZE. errorCode is
            // non-zero whenever decoder is null, so decoder is not touched below in that case.
            return -this.errorCode;
        }
        final int score = this.decoder.correctErrors();
        if (score < 0) {
            this.errorCode = UNCORRECTABLE;
            // The decoder's own negative score is returned, not -UNCORRECTABLE.
            return score;
        }
        this.decoder.decodeData();
        return score;
    }

    private boolean isDarkPixel(final int x, final int y) {
        return (this.matrix[y][x] & 0xFF) < this.threshold;
    }

    // Iterative threshold between the mean dark and the mean light grey level; -1 for no contrast
    private int findThreshold() {
        final Sample dark = new Sample();
        final Sample light = new Sample();
        for (int y = 0; y < this.rows; ++y) {
            for (int x = 0; x < this.cols; ++x) {
                light.weight += this.matrix[y][x] & 0xFF;
            }
        }
        // The first guess is the mean grey level plus one.
        int threshold = (int) (light.weight / (this.rows * this.cols)) + 1;
        for (int pass = 0; pass < 16; ++pass) {
            dark.count = 0;
            dark.weight = 0;
            light.count = 0;
            light.weight = 0;
            for (int y = 0; y < this.rows; ++y) {
                for (int x = 0; x < this.cols; ++x) {
                    final int grey = this.matrix[y][x] & 0xFF;
                    final Sample sample = grey < threshold ? dark : light;
                    ++sample.count;
                    sample.weight += grey;
                }
            }
            if (dark.count == 0 || light.count == 0) {
                return -1;
            }
            final double darkMean = dark.weight / dark.count;
            final double lightMean = light.weight / light.count;
            // A mean gap under 40 grey levels counts as no symbol, as does an all-dark or
            // all-light picture.
            if (lightMean - darkMean < MIN_CONTRAST) {
                return -1;
            }
            // Example: a picture that is half at 40 and half at 200 gives a mean of 120 and a
            // threshold of 121. Both class means stay the same, next is 121 again, and the loop
            // stops. At most 16 passes are run.
            final int next = (int) ((darkMean + lightMean) / 2) + 1;
            if (next == threshold) {
                break;
            }
            threshold = next;
        }
        return threshold;
    }

    // The box of the largest connected dark area: the L finder and what touches it
    private Box findSymbolBox() {
        // seen is shared by every fill, so each dark pixel is filled only once across the whole
        // search.
        final boolean[] seen = new boolean[this.rows * this.cols];
        final int[] stack = new int[this.rows * this.cols];
        Box best = null;
        int bestCount = 0;
        for (int y = 0; y < this.rows; ++y) {
            for (int x = 0; x < this.cols; ++x) {
                if (!seen[y * this.cols + x] && this.isDarkPixel(x, y)) {
                    final Box box = new Box();
                    final int count = this.fill(x, y, seen, stack, box);
                    // Strictly greater, so of equal areas the first found in row order wins.
                    if (count > bestCount) {
                        bestCount = count;
                        best = box;
                    }
                }
            }
        }
        // Areas under 64 pixels count as noise.
        if (bestCount < 64) {
            return null;
        }
        return best;
    }

    private int fill(final int seedX, final int seedY, final boolean[] seen, final int[] stack, final Box box) {
        int top = 0;
        int count = 0;
        stack[top++] = seedY * this.cols + seedX;
        // Pixels are marked when pushed, so each is stacked at most once and a stack of rows*cols
        // entries cannot overflow. Neighbours are 8-connected.
        seen[seedY * this.cols + seedX] = true;
        box.left = seedX;
        box.right = seedX;
        box.top = seedY;
        box.bottom = seedY;
        while (top > 0) {
            final int index = stack[--top];
            final int x = index % this.cols;
            final int y = index / this.cols;
            ++count;
            box.left = Math.min(box.left, x);
            box.right = Math.max(box.right, x);
            box.top = Math.min(box.top, y);
            box.bottom = Math.max(box.bottom, y);
            for (int ny = Math.max(0, y - 1); ny <= Math.min(this.rows - 1, y + 1); ++ny) {
                for (int nx = Math.max(0, x - 1); nx <= Math.min(this.cols - 1, x + 1); ++nx) {
                    if (!seen[ny * this.cols + nx] && this.isDarkPixel(nx, ny)) {
                        seen[ny * this.cols + nx] = true;
                        stack[top++] = ny * this.cols + nx;
                    }
                }
            }
        }
        return count;
    }

    // The tilt at which the dark pixels around the box fit the smallest rectangle, and its edges
    private void findTilt(final Box box) {
        // The search window is grown by a quarter of the larger box side and clamped to the
        // picture; a box 80x60 gives a margin of 20.
        final int margin = (int) Math.max(box.right - box.left, box.bottom - box.top) / 4;
        final int left = (int) Math.max(0, box.left - margin);
        final int right = (int) Math.min(this.cols - 1, box.right + margin);
        final int top = (int) Math.max(0, box.top - margin);
        final int bottom = (int) Math.min(this.rows - 1, box.bottom + margin);
        this.centre.xOffset = (int) (box.left + box.right) / 2;
        this.centre.yOffset = (int) (box.top + box.bottom) / 2;
        int count = 0;
        for (int y = top; y <= bottom; ++y) {
            for (int x = left; x <= right; ++x) {
                if (this.isDarkPixel(x, y)) {
                    ++count;
                }
            }
        }
        // A first pass counts the dark pixels so the arrays can be sized; the second fills them
        // with coordinates relative to the centre.
        final int[] xs = new int[count];
        final int[] ys = new int[count];
        count = 0;
        for (int y = top; y <= bottom; ++y) {
            for (int x = left; x <= right; ++x) {
                if (this.isDarkPixel(x, y)) {
                    xs[count] = x - this.centre.xOffset;
                    ys[count++] = y - this.centre.yOffset;
                }
            }
        }
        double best = 0;
        double bestArea = Double.MAX_VALUE;
        // Whole degrees from -15 to 15; on equal areas the first angle tried is kept.
        for (int degrees = -MAX_TILT; degrees <= MAX_TILT; ++degrees) {
            final double area = this.measure(Math.toRadians(degrees), xs, ys);
            if (area < bestArea) {
                bestArea = area;
                best = degrees;
            }
        }
        final double coarse = best;
        // Refines by tenths within one degree either side of the coarse best.
        for (int tenths = -10; tenths <= 10; ++tenths) {
            final double area = this.measure(Math.toRadians(coarse + tenths / 10.0), xs, ys);
            if (area < bestArea) {
                bestArea = area;
                best = coarse + tenths / 10.0;
            }
        }
        this.tilt.angle = Math.toRadians(best);
        // Measured again because edges still hold the last angle tried, not the best one.
        this.measure(this.tilt.angle, xs, ys);
        // from the outermost pixel centres to the outer edges
        this.edges.left -= 0.5;
        this.edges.top -= 0.5;
        this.edges.right += 0.5;
        this.edges.bottom += 0.5;
    }

    // Sets the edges of the points turned back by the angle and returns their area
    private double measure(final double angle, final int[] xs, final int[] ys) {
        final double cos = Math.cos(angle);
        final double sin = Math.sin(angle);
        this.edges.left = Double.MAX_VALUE;
        this.edges.top = Double.MAX_VALUE;
        this.edges.right = -Double.MAX_VALUE;
        this.edges.bottom = -Double.MAX_VALUE;
        for (int i = 0; i < xs.length; ++i) {
            // Turns each point back by the angle, so a symbol tilted by that angle becomes
            // axis-aligned in u and v.
            final double u = xs[i] * cos + ys[i] * sin;
            final double v = ys[i] * cos - xs[i] * sin;
            this.edges.left = Math.min(this.edges.left, u);
            this.edges.right = Math.max(this.edges.right, u);
            this.edges.top = Math.min(this.edges.top, v);
            this.edges.bottom = Math.max(this.edges.bottom, v);
        }
        // The +1 counts the pixels at both ends; a single column 10 pixels tall gives an area of
        // 1x10.
        return (this.edges.right - this.edges.left + 1) * (this.edges.bottom - this.edges.top + 1);
    }

    // The quarter turn whose bottom and left edges are both solid: the L finder
    private boolean findOrientation() {
        int best = 0;
        int bestTurn = 0;
        // The turn field itself is stepped because scan reads it, and it is reset to the winner
        // afterwards.
        for (this.turn = 0; this.turn < 4; ++this.turn) {
            // The weaker of the two sides counts, so a turn where only one side is solid loses.
            // Example: bottom 95% and left 90% score 90.
            final int solid = Math.min(this.scan(0, 1.5, false), this.scan(1, 1.5, false));
            if (solid > best) {
                best = solid;
                bestTurn = this.turn;
            }
        }
        this.turn = bestTurn;
        // At least 70% of the samples along both L sides must be dark.
        return best >= 70;
    }

    // The symbol's extent along its width (true) or its height
    private double length(final boolean alongWidth) {
        // For turn 0, the width is right − left and the height is bottom − top; odd turns swap
        // them.
        final int index = alongWidth ? this.turn : (this.turn + 1) % 4;
        return Math.abs(TURN_U[index]) * (this.edges.right - this.edges.left)
                + Math.abs(TURN_V[index]) * (this.edges.bottom - this.edges.top);
    }

    /**
     * Samples a line at inset from one of the symbol's edges: 0 bottom, 1 left, 2 top, 3 right.
     * Returns the number of dark runs on it, or the percentage of dark samples.
     */
    private int scan(final int edge, final double inset, final boolean countRuns) {
        final boolean alongWidth = edge % 2 == 0;
        final double length = this.length(alongWidth);
        // Bottom and left are measured from the origin corner; top and right are measured back
        // from the far side.
        final double across = edge < 2 ? inset : this.length(!alongWidth) - inset;
        int dark = 0;
        int runs = 0;
        int samples = 0;
        boolean previous = false;
        // Samples every half pixel from 0.25, so a length of 10 gives 20 samples. A run is counted
        // at each light-to-dark step.
        for (double along = 0.25; along < length; along += 0.5) {
            final boolean isDark = alongWidth ? this.isDark(along, across) : this.isDark(across, along);
            if (isDark) {
                ++dark;
                if (!previous) {
                    ++runs;
                }
            }
            previous = isDark;
            ++samples;
        }
        if (countRuns) {
            return runs;
        }
        return samples == 0 ? 0 : dark * 100 / samples;
    }

    private boolean isDark(final Cell cell) {
        // Samples the module's centre: column 3 with scaleX 5 lies 17.5 units right of the left
        // edge.
        return this.isDark((cell.colIndex + 0.5) * this.pitch.scaleX, (cell.rowIndex + 0.5) * this.pitch.scaleY);
    }

    // Whether the picture is dark at right units from the symbol's left edge and up units from its bottom
    private boolean isDark(final double right, final double up) {
        final int rightTurn = this.turn;
        final int upTurn = (this.turn + 1) % 4;
        // The origin is the symbol's bottom-left corner in the frame. For turn 0 that is (left,
        // bottom), with right going +u and up going −v.
        final double u = (TURN_U[rightTurn] + TURN_U[upTurn] > 0 ? this.edges.left : this.edges.right)
                + right * TURN_U[rightTurn] + up * TURN_U[upTurn];
        final double v = (TURN_V[rightTurn] + TURN_V[upTurn] > 0 ? this.edges.top : this.edges.bottom)
                + right * TURN_V[rightTurn] + up * TURN_V[upTurn];
        final double cos = Math.cos(this.tilt.angle);
        final double sin = Math.sin(this.tilt.angle);
        // Turns forward by the tilt, back into picture coordinates, and rounds to the nearest
        // pixel.
        final int x = (int) Math.floor(this.centre.xOffset + u * cos - v * sin + 0.5);
        final int y = (int) Math.floor(this.centre.yOffset + u * sin + v * cos + 0.5);
        // Points outside the picture count as light.
        return x >= 0 && y >= 0 && x < this.cols && y < this.rows && this.isDarkPixel(x, y);
    }
}
