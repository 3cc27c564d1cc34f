/*
 * Checks DecodeState end to end on drawn photos. ZXing's DataMatrixWriter makes a symbol, and
 * picture turns it into rows of grey bytes. Then read runs decode, mapLayout and correctErrors on
 * a fresh DecodeState, in that order, and takes the decoder's output bytes. Pictures with no
 * symbol must instead give a negative correctErrors result and a nonzero errorCode.
 */
package app.symbol.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

// Behind MatrixDecoder's expiry check: DecodeState is driven as MatrixDecoder drives it.
public class DecodeStateTest {

    /**
     * Width and height 0 ask the writer for no scaling, so each matrix cell is one module.
     * MIN_SIZE is set only when given; otherwise the writer picks its own size.
     */
    static BitMatrix symbol(final String text, final SymbolShapeHint shape, final Dimension minSize) {
        final Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, shape);
        if (minSize != null) {
            hints.put(EncodeHintType.MIN_SIZE, minSize);
        }
        return new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
    }

    // The symbol photographed: module pixels a module, a quiet zone, turned by degrees, anti-aliased
    static byte[][] picture(final BitMatrix symbol, final int module, final double degrees) {
        // The side leaves two modules of margin on each edge and a factor of 1.5, more than the
        // 1.41 growth of a turned square's diagonal, so no corner is cut off; a 52-module symbol
        // at 3 pixels gives (52 + 4) * 3 * 1.5 = 252.
        final int side = (int) ((Math.max(symbol.getWidth(), symbol.getHeight()) + 4) * module * 1.5);
        final BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_BYTE_GRAY);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, side, side);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.translate(side / 2.0, side / 2.0);
        g.rotate(Math.toRadians(degrees));
        g.translate(-symbol.getWidth() * module / 2.0, -symbol.getHeight() * module / 2.0);
        g.setColor(Color.BLACK);
        for (int y = 0; y < symbol.getHeight(); y++) {
            for (int x = 0; x < symbol.getWidth(); x++) {
                if (symbol.get(x, y)) {
                    g.fillRect(x * module, y * module, module, module);
                }
            }
        }
        g.dispose();
        // Rows come first, so the array is indexed [y][x] and read passes the row count before the
        // column count, as the 120 by 160 pictures below also do.
        final byte[][] grey = new byte[side][side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                grey[y][x] = (byte) image.getRaster().getSample(x, y, 0);
            }
        }
        return grey;
    }

    /**
     * The state and score of the last read stay in fields so a test can check the correction count
     * after comparing the text.
     */
    private DecodeState state;

    private int score;

    /**
     * A fresh DecodeState is used for each picture; a negative correctErrors result fails the
     * test, with errorCode in the message.
     */
    private String read(final byte[][] grey) throws Exception {
        this.state = new DecodeState();
        this.state.decode(grey.length, grey[0].length, grey);
        this.state.mapLayout();
        this.score = this.state.correctErrors();
        assertTrue("score " + this.score + ", error " + this.state.errorCode, this.score >= 0);
        // ISO-8859-1 turns each output byte into the char of the same value, so base-256 bytes
        // such as 0xFC come back as ü.
        return new String(this.state.decoder.output, 0, this.state.decoder.outputLength, "ISO-8859-1");
    }

    @Test
    public void readsEachQuarterTurnTilted() throws Exception {
        final BitMatrix symbol = symbol("Hello, world 2009!", SymbolShapeHint.FORCE_SQUARE, null);
        // Each turn also uses a larger module, 3 to 6 pixels, so the rotations drawn are 7, 80,
        // 184 and 264 degrees.
        final double[] tilts = {7, -10, 4, -6};
        for (int turn = 0; turn < 4; turn++) {
            assertEquals("turn " + turn, "Hello, world 2009!", this.read(picture(symbol, 3 + turn, 90 * turn + tilts[turn])));
        }
    }

    @Test
    public void readsRectangularAndMultiRegionSymbols() throws Exception {
        final BitMatrix rectangle = symbol("Data Matrix 2009", SymbolShapeHint.FORCE_RECTANGLE, null);
        assertTrue(rectangle.getWidth() > rectangle.getHeight());
        assertEquals("Data Matrix 2009", this.read(picture(rectangle, 4, 5)));
        // base 256 data in a 32x32 symbol: 2x2 data regions
        final BitMatrix regions = symbol("Gr\u00fc\u00dfe \u00e0 tous", SymbolShapeHint.FORCE_SQUARE, new Dimension(32, 32));
        assertEquals(32, regions.getWidth());
        assertEquals("Gr\u00fc\u00dfe \u00e0 tous", this.read(picture(regions, 4, -3)));
        // 144x144: ten blocks, the last two one data codeword shorter
        final BitMatrix largest = symbol("Hello, world 2009!", SymbolShapeHint.FORCE_SQUARE, new Dimension(144, 144));
        assertEquals("Hello, world 2009!", this.read(picture(largest, 3, 0)));
    }

    @Test
    public void readsDigitPairsFillingALargeSymbolAndX12Text() throws Exception {
        final StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 408; i++) {
            // Precedence makes this '0' + (i * 7 % 10), cycling 0, 7, 4, 1, 8, 5, 2, 9, 6, 3; the
            // 408 digits go two to a codeword, 204 codewords.
            digits.append((char) ('0' + i * 7 % 10));
        }
        final BitMatrix large = symbol(digits.toString(), SymbolShapeHint.FORCE_SQUARE, null);
        assertEquals(52, large.getWidth());
        assertEquals(digits.toString(), this.read(picture(large, 3, 2)));
        // X12: the value 0 is a carriage return
        assertEquals("ABC\r123\rXYZ>", this.read(picture(symbol("ABC\r123\rXYZ>", SymbolShapeHint.FORCE_SQUARE, null), 4, -2)));
    }

    @Test
    public void correctsDamagedModules() throws Exception {
        final BitMatrix symbol = symbol("tel:+4930123456", SymbolShapeHint.FORCE_SQUARE, new Dimension(20, 20));
        // Four modules in row 8, columns 6 to 9, are inverted before drawing, so the read is only
        // right once error correction repairs them, and a score above zero shows it did.
        for (int i = 6; i < 10; i++) {
            symbol.flip(i, 8);
        }
        assertEquals("tel:+4930123456", this.read(picture(symbol, 4, 2)));
        assertTrue(this.score > 0);
    }

    @Test
    public void blankOrNoisyPictureFails() {
        final byte[][] blank = new byte[120][160];
        final byte[][] noise = new byte[120][160];
        final Random random = new Random(7);
        for (int y = 0; y < 120; y++) {
            // The blank picture is a uniform light grey with no dark module at all; the noise one
            // comes from a fixed seed, so it is the same on every run.
            java.util.Arrays.fill(blank[y], (byte) 230);
            random.nextBytes(noise[y]);
        }
        for (final byte[][] grey : new byte[][][] {blank, noise}) {
            final DecodeState failed = new DecodeState();
            failed.decode(120, 160, grey);
            failed.mapLayout();
            assertTrue(failed.correctErrors() < 0);
            assertNotEquals(0, failed.errorCode);
        }
    }
}
