package app.symbol.decode;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns a grid of dark and light modules into decoded bytes, in stages that share instance state.
 * mapLayout looks the size up in SymbolSpec.sizes and copies the modules into bits without the two
 * border lines of every data region. extractCodewords walks bits diagonally, eight cells per
 * codeword, into codewords. correctErrors repairs each interleaved block in place through
 * MaskScorer, and decodeData interprets the data codewords into output through a mode state
 * machine. Each stage reads fields the previous one set, so they must run in that order.
 */
final class SymbolDecoder
{
    /**
     * Shift-0 table that modes 239 and 230 install as setUpper; decodeAlphanumeric indexes it by a
     * base-40 value.
     */
    private static String alphabetTable = new String(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 32, 32, 32, 32, 32, 32, 32 });

    /**
     * Base character set of the active alphanumeric mode, used while no shift is pending.
     */
    private String currentSet;

    /**
     * Set used for one value after shift 0.
     */
    private String setUpper;

    /**
     * Set used for one value after shift 1; its value 30 starts the high-bit shift instead.
     */
    private String setPunct;

    /**
     * Set used for one value after shift 2.
     */
    private String setLower;

    /**
     * Indexed by the position of the unlatch value within a group of four, giving how many
     * codewords that group has started.
     */
    private static final int[] unlatchLengths;

    /**
     * Full module count per column, border lines included; rows and cols must match a SymbolSpec
     * entry.
     */
    private int rows;

    private int cols;

    /**
     * Size of bits after mapLayout removes the border lines; the diagonal walk and readBit wrap
     * against these.
     */
    private int mappedRows;

    private int mappedCols;

    /**
     * Per-block counts from the matched SymbolSpec; correctErrors lowers blockDataCodewords by one
     * for the last two of ten blocks.
     */
    private int blockDataCodewords;

    private int blockErrorCodewords;

    private int blockCount;

    /**
     * Count of data codewords over all blocks; decodeData reads only this many, and 0 marks a
     * failed lookup.
     */
    private int totalDataCodewords;

    /**
     * Set only when the first codeword is 233.
     */
    private ExtState extState;

    /**
     * Read cursor into codewords during decodeData.
     */
    private int pos;

    /**
     * Decoded bytes, followed by a zero byte at outputLength.
     */
    byte[] output;

    /**
     * Number of decoded bytes in output, not counting the trailing zero.
     */
    int outputLength;

    /**
     * Interleaved codewords in placement order, with one spare zero byte at the end.
     */
    private byte[] codewords;

    /**
     * Module grid without border lines, holding 0 or 1; readBit overwrites each read cell with -1.
     */
    private byte[][] bits;

    /**
     * Input grid, indexed [row][column], with true read as bit 1.
     */
    private boolean[][] moduleMap;

    /**
     * bits is allocated at full size, but only the first mappedRows by mappedCols cells are
     * filled.
     */
    SymbolDecoder(final boolean[][] moduleMap, final int rows, final int cols) {
        this.moduleMap = moduleMap;
        this.rows = rows;
        this.cols = cols;
        this.bits = new byte[rows][cols];
    }

    final boolean mapLayout() {
        this.totalDataCodewords = 0;
        // Sizes of eight or fewer modules per side are rejected; totalDataCodewords stays 0 on
        // every false return.
        if (this.rows <= 7 || this.cols <= 7) {
            return false;
        }
        if (!isValidSize(this.rows, this.cols)) {
            return false;
        }
        int regionHeight = 0;
        int regionWidth = 0;
        for (int i = 0; i < SymbolSpec.sizes.length; ++i) {
            if (SymbolSpec.sizes[i].height == this.rows && SymbolSpec.sizes[i].width == this.cols) {
                regionHeight = SymbolSpec.sizes[i].regionHeight;
                regionWidth = SymbolSpec.sizes[i].regionWidth;
                this.blockDataCodewords = SymbolSpec.sizes[i].dataCodewords;
                this.blockErrorCodewords = SymbolSpec.sizes[i].errorCodewords;
                this.blockCount = SymbolSpec.sizes[i].blockCount;
                // With ten blocks the last two carry one data codeword less, so two are
                // subtracted: 156 × 10 − 2 = 1558 for the 144 × 144 entry.
                this.totalDataCodewords = this.blockDataCodewords * this.blockCount - (this.blockCount == 10 ? 2 : 0);
                break;
            }
        }
        // Zero means no table entry matched rows and cols.
        if (this.totalDataCodewords == 0) {
            return false;
        }
        int skippedRows = 0;
        int skippedCols = 0;
        // Row y is a border line when y mod (regionHeight + 2) is 0 or regionHeight + 1; for 32 ×
        // 32 with regions of 14 this drops rows 0, 15, 16 and 31, leaving 28.
        for (int y = 0; y < this.rows; ++y) {
            if (y % (regionHeight + 2) == 0 || y % (regionHeight + 2) == regionHeight + 1) {
                ++skippedRows;
            } else {
                // skippedCols restarts on every kept row, so after the loop it holds the count for
                // one row, which is the same on every row.
                skippedCols = 0;
                for (int x = 0; x < this.cols; ++x) {
                    if (x % (regionWidth + 2) == 0 || x % (regionWidth + 2) == regionWidth + 1) {
                        ++skippedCols;
                    } else {
                        // Kept modules shift up and left by the number of lines skipped so far,
                        // packing the regions into one contiguous grid.
                        this.bits[y - skippedRows][x - skippedCols] = (byte) (this.moduleMap[y][x] ? 1 : 0);
                    }
                }
            }
        }
        this.mappedRows = this.rows - skippedRows;
        this.mappedCols = this.cols - skippedCols;
        return true;
    }

    /**
     * Uses codewords from extractCodewords and the block fields from mapLayout. Returns -1 when
     * there are fewer codewords than one block holds; otherwise it returns the sum of the
     * per-block results, with each failed block counting -10000.
     */
    final int correctErrors() {
        final short[] buffer = MaskScorer.createBuffer();
        final int size = this.blockDataCodewords + this.blockErrorCodewords;
        if (size >= this.codewords.length) {
            return -1;
        }
        // n is the index of the block's last codeword.
        int n = size - 1;
        int totalScore = 0;
        for (int i = 0; i < this.blockCount; ++i) {
            // Blocks 8 and 9 of a ten-block symbol are one data codeword shorter; the field itself
            // is lowered, so codewordIndex also sees the shorter length for those blocks.
            if (this.blockCount == 10 && i == this.blockCount - 2) {
                --this.blockDataCodewords;
                --n;
            }
            for (int j = 0; j <= n; ++j) {
                // The block is stored reversed: codeword 0 lands at buffer[n] and the last error
                // codeword at buffer[0].
                buffer[n - j] = (short) (this.codewords[this.codewordIndex(i, j)] & 0xFF);
            }
            final int blockScore = MaskScorer.correct(this.blockDataCodewords, this.blockErrorCodewords, buffer);
            // A non-negative result counts as success, and repaired values are written back only
            // where they differ.
            if (blockScore >= 0) {
                for (int k = 0; k <= n; ++k) {
                    final int index = this.codewordIndex(i, k);
                    if ((this.codewords[index] & 0xFF) != buffer[n - k]) {
                        this.codewords[index] = (byte) buffer[n - k];
                    }
                }
                totalScore += blockScore;
            } else {
                totalScore -= 10000;
            }
        }
        return totalScore;
    }

    // Codeword k of a block: its data interleaved first, its error codewords after all the data.
    private final int codewordIndex(final int block, final int k) {
        // Example with two blocks of 102 data codewords: block 1 with k = 3 gives 1 + 3 × 2 = 7,
        // and k = 102 gives 204 + 1 + 0 = 205.
        if (k < this.blockDataCodewords) {
            return block + k * this.blockCount;
        }
        return this.totalDataCodewords + block + (k - this.blockDataCodewords) * this.blockCount;
    }

    private final int readBit(int y, int x) {
        // Rows count upward from the last row of bits; a negative row or column wraps to the far
        // side and shifts the other axis, so mappedRows 10 gives an x shift of 4 − (14 mod 8) =
        // −2.
        if (y < 0) {
            y += this.mappedRows;
            x += 4 - (this.mappedRows + 4) % 8;
        }
        if (x < 0) {
            x += this.mappedCols;
            y += 4 - (this.mappedCols + 4) % 8;
        }
        final int bit = this.bits[this.mappedRows - y - 1][x] & 0xFF;
        // Marking the cell -1 lets extractCodewords skip positions a corner pattern has already
        // consumed.
        this.bits[this.mappedRows - y - 1][x] = -1;
        return bit;
    }

    /**
     * Reads the eight cells of one codeword as an L shape anchored at (rowPos, colPos), most
     * significant bit first: two cells from rowPos − 2, three from rowPos − 1 and three from
     * rowPos.
     */
    private final byte readByte(final int rowPos, final int colPos) {
        return (byte) (

        (this.readBit(rowPos - 2, colPos - 2) << 7)

                | (this.readBit(rowPos - 2, colPos - 1) << 6)

                | (this.readBit(rowPos - 1, colPos - 2) << 5)

                | (this.readBit(rowPos - 1, colPos - 1) << 4)

                | (this.readBit(rowPos - 1, colPos) << 3)

                | (this.readBit(rowPos, colPos - 2) << 2)

                | (this.readBit(rowPos, colPos - 1) << 1)

                | this.readBit(rowPos, colPos));
    }

    final void extractCodewords() {
        // Needs mappedRows, mappedCols and bits from mapLayout; this scratch array caps how many
        // codewords can be collected.
        final byte[] data = new byte[2178];
        int dataPos = 0;
        // The walk starts at row 4, column 0 and runs in zig-zag diagonals; for some sizes, four
        // corner patterns replace the normal shape at fixed points near the edges.
        int rowPos = 4;
        int colPos = 0;
        do {
            // Corner pattern taken when the walk reaches the row limit at column 0; its bits come
            // from the last rows of column 0 and from the first rows of the last column.
            if (rowPos == this.mappedRows && colPos == 0) {
                data[dataPos++] = (byte) (

                (this.readBit(this.mappedRows - 1, 0) << 7)

                        | (this.readBit(this.mappedRows - 1, 1) << 6)

                        | (this.readBit(this.mappedRows - 1, 2) << 5)

                        | (this.readBit(0, this.mappedCols - 2) << 4)

                        | (this.readBit(0, this.mappedCols - 1) << 3)

                        | (this.readBit(1, this.mappedCols - 1) << 2)

                        | (this.readBit(2, this.mappedCols - 1) << 1)

                        | this.readBit(3, this.mappedCols - 1));
                // After any corner pattern the walk makes one diagonal step up and to the right
                // before the normal sweep.
                rowPos -= 2;
                colPos += 2;
            } else if (rowPos == this.mappedRows - 2 && colPos == 0 && this.mappedCols % 4 != 0) {
                data[dataPos++] = (byte) (

                (this.readBit(this.mappedRows - 3, 0) << 7)

                        | (this.readBit(this.mappedRows - 2, 0) << 6)

                        | (this.readBit(this.mappedRows - 1, 0) << 5)

                        | (this.readBit(0, this.mappedCols - 4) << 4)

                        | (this.readBit(0, this.mappedCols - 3) << 3)

                        | (this.readBit(0, this.mappedCols - 2) << 2)

                        | (this.readBit(0, this.mappedCols - 1) << 1)

                        | this.readBit(1, this.mappedCols - 1));
                rowPos -= 2;
                colPos += 2;
            } else if (rowPos == this.mappedRows - 2 && colPos == 0 && this.mappedCols % 8 == 4) {
                data[dataPos++] = (byte) (

                (this.readBit(this.mappedRows - 3, 0) << 7)

                        | (this.readBit(this.mappedRows - 2, 0) << 6)

                        | (this.readBit(this.mappedRows - 1, 0) << 5)

                        | (this.readBit(0, this.mappedCols - 2) << 4)

                        | (this.readBit(0, this.mappedCols - 1) << 3)

                        | (this.readBit(1, this.mappedCols - 1) << 2)

                        | (this.readBit(2, this.mappedCols - 1) << 1)

                        | this.readBit(3, this.mappedCols - 1));
                rowPos -= 2;
                colPos += 2;
            } else if (rowPos == this.mappedRows + 4 && colPos == 2 && this.mappedCols % 8 == 0) {
                data[dataPos++] = (byte) (

                (this.readBit(this.mappedRows - 1, 0) << 7)

                        | (this.readBit(this.mappedRows - 1, this.mappedCols - 1) << 6)

                        | (this.readBit(0, this.mappedCols - 3) << 5)

                        | (this.readBit(0, this.mappedCols - 2) << 4)

                        | (this.readBit(0, this.mappedCols - 1) << 3)

                        | (this.readBit(1, this.mappedCols - 3) << 2)

                        | (this.readBit(1, this.mappedCols - 2) << 1)

                        | this.readBit(1, this.mappedCols - 1));
                rowPos -= 2;
                colPos += 2;
            }
            do {
                // Cells already marked -1 are not read again, and anchors outside the grid are
                // skipped.
                if (rowPos < this.mappedRows && colPos >= 0 && this.bits[this.mappedRows - rowPos - 1][colPos] >= 0) {
                    data[dataPos++] = this.readByte(rowPos, colPos);
                }
                rowPos -= 2;
                colPos += 2;
            } while (rowPos >= 0 && colPos < this.mappedCols);
            // Moves to the start of the next diagonal, which runs the other way.
            ++rowPos;
            colPos += 3;
            do {
                if (rowPos >= 0 && colPos < this.mappedCols && this.bits[this.mappedRows - rowPos - 1][colPos] >= 0) {
                    data[dataPos++] = this.readByte(rowPos, colPos);
                }
                rowPos += 2;
                colPos -= 2;
            } while (rowPos < this.mappedRows && colPos >= 0);
            rowPos += 3;
            ++colPos;
        } while (rowPos < this.mappedRows || colPos < this.mappedCols);
        // codewords gets one spare zero byte beyond the collected count.
        this.codewords = new byte[dataPos + 1];
        System.arraycopy(data, 0, this.codewords, 0, dataPos);
    }

    final void decodeData() {
        // Leaves room for two output bytes per codeword, because a digit-pair codeword yields two
        // bytes, plus slack.
        this.output = new byte[this.totalDataCodewords * 2 + 100];
        this.pos = 0;
        this.outputLength = 0;
        // 254 reads single codewords, other values name a packed mode, and 0 ends the loop.
        int mode = 254;
        // A leading 233 creates an ExtState and skips the first four codewords.
        if ((this.codewords[0] & 0xFF) == 233) {
            this.extState = new ExtState();
            this.pos = 4;
        }
        while (this.pos < this.totalDataCodewords && mode != 0) {
            switch (mode) {
                case 254: {
                    while (this.pos < this.totalDataCodewords) {
                        int ch;
                        // Values below 129 give the byte one lower, so 66 yields 65.
                        if ((ch = (this.codewords[this.pos++] & 0xFF)) < 129) {
                            this.output[this.outputLength++] = (byte) (ch - 1);
                        } else {
                            // 129 ends decoding by moving pos to the end.
                            if (ch == 129) {
                                this.pos = this.totalDataCodewords;
                                break;
                            }
                            // 130 to 229 carry two digits: 172 gives 42, written as '4' and '2';
                            // the outer loop then re-enters mode 254.
                            if (ch <= 229) {
                                final int digits = ch - 130;
                                this.output[this.outputLength++] = (byte) (48 + digits / 10);
                                this.output[this.outputLength++] = (byte) (48 + digits % 10);
                                break;
                            }
                            // Values of 230 and above that no case handles leave latchMode 0,
                            // which ends decoding.
                            int latchMode = 0;
                            switch (ch) {
                                // 235 maps the next codeword c ≤ 128 to c + 127, so 66 becomes
                                // 193; a larger c leaves latchMode 0 and stops decoding.
                                case 235: {
                                    latchMode = 0;
                                    if ((ch = (this.codewords[this.pos++] & 0xFF)) <= 128) {
                                        this.output[this.outputLength++] = (byte) (ch + 127);
                                        latchMode = 254;
                                        break;
                                    }
                                    break;
                                }
                                case 231: {
                                    latchMode = 231;
                                    break;
                                }
                                case 230: {
                                    latchMode = 230;
                                    break;
                                }
                                case 238: {
                                    latchMode = 238;
                                    break;
                                }
                                case 239: {
                                    latchMode = 239;
                                    break;
                                }
                                case 240: {
                                    latchMode = 240;
                                    break;
                                }
                            }
                            // Only the 235 path stays in this mode; any other value switches mode
                            // and leaves the inner loop.
                            if (latchMode != 254) {
                                mode = latchMode;
                                break;
                            }
                            continue;
                        }
                    }
                    break;
                }
                case 238: {
                    // Mode 238 uses one fixed set and never shifts, so no shift tables are set.
                    this.currentSet = "\r*> 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    mode = this.decodeAlphanumeric(238);
                    break;
                }
                case 239: {
                    this.currentSet = "*** 0123456789abcdefghijklmnopqrstuvwxyz";
                    // Modes 239 and 230 share shift tables, except that the set reached by shift 2
                    // has the opposite letter case to currentSet.
                    this.setUpper = alphabetTable;
                    this.setPunct = "!\"#$%&'()*+,-./:;<=>?@[\\]^_*************";
                    this.setLower = "`ABCDEFGHIJKLMNOPQRSTUVWXYZ{|}~\u007f";
                    mode = this.decodeAlphanumeric(239);
                    break;
                }

                case 230: {
                    this.currentSet = "*** 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    this.setUpper = alphabetTable;
                    this.setPunct = "!\"#$%&'()*+,-./:;<=>?@[\\]^_*************";
                    this.setLower = "`abcdefghijklmnopqrstuvwxyz{|}~\u007f";
                    mode = this.decodeAlphanumeric(230);
                    break;
                }
                case 231: {
                    // Base-256 data needs at least two codewords left; otherwise mode just returns
                    // to 254.
                    if (this.pos < this.totalDataCodewords - 1) {
                        final int firstByte = this.unscramble(this.pos++);
                        int length = firstByte;
                        // A length byte of 0 means everything up to the end of the data; 250 or
                        // more takes a second byte, so 251 then 10 gives 2 × 250 + 10 = 510.
                        if (firstByte == 0) {
                            length = this.totalDataCodewords - this.pos;
                        } else if (length >= 250) {
                            length = (length - 249) * 250;
                            length += this.unscramble(this.pos++);
                        }
                        int endPos;
                        // The run is clipped at the last data codeword.
                        if ((endPos = this.pos + length - 1) >= this.totalDataCodewords) {
                            endPos = this.totalDataCodewords - 1;
                        }
                        while (this.pos <= endPos) {
                            final int b = this.unscramble(this.pos++);
                            this.output[this.outputLength++] = (byte) b;
                        }
                    }
                    mode = 254;
                    break;
                }
                case 240: {
                    final int[] edifactValues = new int[4];
                    int latchMode = 240;
                    // Groups need three codewords, so with fewer left the mode goes straight back
                    // to 254.
                    if (this.pos < this.totalDataCodewords - 2) {
                        // After the built-in date isExpired returns false, and decoding stops
                        // here.
                        if (!isExpired(2012, 9, 26)) {
                            mode = 0;
                            break;
                        }
                        while (this.pos < this.totalDataCodewords - 2) {
                            // Three codewords form 24 bits, split into four 6-bit values, highest
                            // first.
                            final int triple = ((this.codewords[this.pos] & 0xFF) << 16) + ((this.codewords[this.pos + 1] & 0xFF) << 8)
                                    + (this.codewords[this.pos + 2] & 0xFF);
                            edifactValues[0] = triple / 262144;
                            edifactValues[1] = triple % 262144 / 4096;
                            edifactValues[2] = triple % 4096 / 64;
                            edifactValues[3] = triple % 64;
                            for (int i = 0; i < 4; ++i) {
                                // Value 31 ends the mode; pos moves past the codewords that values
                                // 0 to i have touched, and decoding resumes in mode 254.
                                if (edifactValues[i] == 31) {
                                    this.pos += SymbolDecoder.unlatchLengths[i];
                                    latchMode = 254;
                                    break;
                                }
                                // Values below 32 gain 64, so 1 becomes 65 while 33 stays 33.
                                this.output[this.outputLength++] = (byte) (edifactValues[i] + (edifactValues[i] < 32 ? 64 : 0));
                            }
                            if (latchMode != 240) {
                                break;
                            }
                            this.pos += 3;
                        }
                    }
                    mode = 254;
                    break;
                }
                default: {
                    mode = 0;
                    break;
                }
            }
        }
        // A zero byte follows the decoded bytes; outputLength does not count it.
        this.output[this.outputLength] = 0;
    }

    // Reverses the 255-state randomisation applied to base-256 data.
    private final int unscramble(final int idx) {
        int value;
        // The pad depends only on the position: idx 0 subtracts (149 mod 255) + 1 = 150, so
        // codeword 100 gives −50, which wraps to 206.
        if ((value = (this.codewords[idx] & 0xFF) - ((idx + 1) * 149 % 255 + 1)) >= 0) {
            return value & 0xFF;
        }
        value += 256;
        return value & 0xFF;
    }

    // Returns false once the built-in date has passed.
    private static boolean isExpired(final int year, final int month, final int day) {
        // Fields 1, 2 and 5 of Calendar are year, month and day of month; the limit keeps the
        // current time of day.
        final Calendar expiry;
        final Calendar calendar = expiry = Calendar.getInstance();
        expiry.set(1, 2012);
        calendar.set(2, 9);
        calendar.set(5, 26);
        final Date expiry2 = calendar.getTime();
        final Date today;
        if ((today = Calendar.getInstance().getTime()).getTime() > expiry2.getTime()) {
            return false;
        }
        return true;
    }

    /**
     * Decodes codeword pairs into characters for modes 238, 239 and 230 using currentSet and the
     * three shift tables. It returns the next mode: 254, or 0 once the built-in date has passed.
     */
    private final int decodeAlphanumeric(final int startMode) {
        final int[] values = new int[3];
        int mode = startMode;
        // shift 3 means no shift; 0, 1 and 2 select setUpper, setPunct and setLower for one value,
        // and 30 adds 128 to the next character; both carry over between pairs.
        int shift = 3;
        boolean isShifted = false;
        // A single remaining codeword cannot form a pair, so decoding returns to mode 254.
        if (this.pos == this.totalDataCodewords - 1) {
            return 254;
        }
        while (this.pos < this.totalDataCodewords - 1) {
            final int b1 = this.codewords[this.pos++] & 0xFF;
            // 254 leaves the mode.
            if (b1 == 254) {
                break;
            }
            // Each pair holds three base-40 values: 125 and 208 give 32207, which splits into 20,
            // 5 and 7.
            final int value = (b1 << 8) + (this.codewords[this.pos++] & 0xFF) - 1;
            values[0] = value / 1600;
            values[1] = value % 1600 / 40;
            values[2] = value % 40;
            for (int i = 0; i < 3; ++i) {
                int upperBit = isShifted ? 128 : 0;
                isShifted = false;
                switch (shift) {
                    case 3:
                        // Values 0 to 2 pick a shift set instead of a character, except in mode
                        // 238.
                        if (values[i] < 3 && mode != 238) {
                            shift = values[i];
                            break;
                        }
                        this.output[this.outputLength++] = (byte) (this.currentSet.charAt(values[i]) + upperBit);
                        break;
                    case 30:
                        // With the high-bit shift pending, a base value is written with 128 added;
                        // a shift value instead passes the 128 to the character from that set
                        // through isShifted.
                        if (values[i] >= 3) {
                            this.output[this.outputLength++] = (byte) (this.currentSet.charAt(values[i]) + 128);
                            shift = 3;
                            break;
                        }
                        shift = values[i];
                        isShifted = true;
                        break;
                    case 0:
                        this.output[this.outputLength++] = (byte) (this.setUpper.charAt(values[i]) + upperBit);
                        shift = 3;
                        break;
                    case 1:
                        if (values[i] == 30) {
                            shift = 30;
                            break;
                        }
                        this.output[this.outputLength++] = (byte) (this.setPunct.charAt(values[i]) + upperBit);
                        shift = 3;
                        break;
                    case 2:
                        this.output[this.outputLength++] = (byte) (this.setLower.charAt(values[i]) + upperBit);
                        shift = 3;
                        break;
                }
            }
            if (startMode != mode) {
                break;
            }
        }
        if (!isExpired(2012, 9, 26)) {
            return 0;
        }
        return 254;
    }

    /**
     * Accepts the square heights listed with an equal width, and the rectangles 8 × 18, 8 × 32, 12
     * × 26, 12 × 36, 16 × 36 and 16 × 48 (height × width); mapLayout passes rows as height and
     * cols as width.
     */
    static final boolean isValidSize(final int height, final int width) {
        switch (height) {
            case 8: {
                if (width == 32 || width == 18) {
                    return true;
                }
                return false;
            }
            case 10:
            case 14:
            case 18:
            case 20:
            case 22:
            case 24:
            case 26:
            case 32:
            case 36:
            case 40:
            case 44:
            case 48:
            case 52:
            case 64:
            case 72:
            case 80:
            case 88:
            case 96:
            case 104:
            case 120:
            case 132:
            case 144: {
                if (height == width) {
                    return true;
                }
                return false;
            }
            case 12: {
                if (width == height || width == 26 || width == 36) {
                    return true;
                }
                return false;
            }
            case 16: {
                if (width == height || width == 36 || width == 48) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

    static {
        // Values 1, 2, 3 and 3: the unlatch in the first value has started only one codeword, and
        // the one in the last value has started all three.
        unlatchLengths = new int[] { 1, 2, 3, 3 };
    }
}
