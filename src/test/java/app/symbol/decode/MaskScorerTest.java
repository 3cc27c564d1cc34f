/*
 * Builds one Reed-Solomon block over ZXing's Data Matrix field and checks MaskScorer.correct. A
 * block with six damaged codewords must be put back exactly, an undamaged one must report 0, and
 * one with seven must give a negative result.
 */
package app.symbol.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

public class MaskScorerTest {

    // A 16x16 block: 12 data and 12 error codewords, as SymbolDecoder lays it in the buffer
    private static short[] block(final int errors) {
        final int[] codewords = new int[24];
        for (int i = 0; i < 12; i++) {
            codewords[i] = 37 * i + 11 & 0xFF;
        }
        new ReedSolomonEncoder(GenericGF.DATA_MATRIX_FIELD_256).encode(codewords, 12);
        for (int i = 0; i < errors; i++) {
            // Codewords 1, 4, 7 and so on are XORed with a nonzero 0x5A + i, so each one really
            // changes.
            codewords[3 * i + 1] ^= 0x5A + i;
        }
        final short[] buffer = MaskScorer.createBuffer();
        for (int j = 0; j < 24; j++) {
            // Codeword j goes to 23 - j, so the buffer holds the block reversed.
            buffer[23 - j] = (short) codewords[j];
        }
        return buffer;
    }

    @Test
    public void correctsHalfTheErrorCodewordsAndRefusesMore() {
        final short[] damaged = block(6);
        assertEquals(6, MaskScorer.correct(12, 12, damaged));
        final short[] clean = block(0);
        for (int k = 0; k < 24; k++) {
            assertEquals(clean[k], damaged[k]);
        }
        assertEquals(0, MaskScorer.correct(12, 12, block(0)));
        assertTrue(MaskScorer.correct(12, 12, block(7)) < 0);
    }
}
