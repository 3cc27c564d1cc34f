package app.symbol.decode;

/**
 * Reed-Solomon error correction of one Data Matrix block over GF(256) with the polynomial
 * x^8+x^5+x^3+x^2+1 (0x12D) and generator roots a^1 ... a^errorCount. buffer[k] holds the
 * coefficient of x^k: the block's first codeword is the highest one.
 */
final class MaskScorer {

    /**
     * Two periods are stored, 510 entries used, so LOG[a] + LOG[b], at most 508, indexes without a
     * modulo.
     */
    private static final int[] EXP = new int[512];

    private static final int[] LOG = new int[256];

    static {
        int value = 1;
        for (int i = 0; i < 255; ++i) {
            EXP[i] = value;
            EXP[i + 255] = value;
            LOG[value] = i;
            value <<= 1;
            // Once bit 8 is set, reducing by 0x12D keeps the value below 256.
            if (value > 255) {
                value ^= 0x12D;
            }
        }
    }

    // A buffer for the largest block that SymbolSpec has.
    static final short[] createBuffer() {
        int largest = 0;
        for (int i = 0; i < SymbolSpec.sizes.length; ++i) {
            final SymbolSpec spec = SymbolSpec.sizes[i];
            largest = Math.max(largest, spec.dataCodewords + spec.errorCodewords);
        }
        return new short[largest];
    }

    private static int multiply(final int a, final int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return EXP[LOG[a] + LOG[b]];
    }

    private static int divide(final int a, final int b) {
        if (a == 0) {
            return 0;
        }
        // Adding 255 keeps the index non-negative. The largest is 254 + 255 = 509.
        return EXP[LOG[a] + 255 - LOG[b]];
    }

    // Evaluates the polynomial with coefficients coefficients[0 .. degree] at x.
    private static int evaluate(final int[] coefficients, final int degree, final int x) {
        // Horner's rule, from the highest coefficient down.
        int value = 0;
        for (int i = degree; i >= 0; --i) {
            value = multiply(value, x) ^ coefficients[i];
        }
        return value;
    }

    /**
     * Corrects the block in place. Returns the number of codewords corrected, or -1 when the
     * block holds more errors than its error codewords can correct.
     */
    static final int correct(final int dataCount, final int errorCount, final short[] buffer) {
        final int length = dataCount + errorCount;
        final int[] syndromes = new int[errorCount];
        boolean clean = true;
        // Syndrome j is the block evaluated at a^(j+1). All zero means a valid codeword.
        for (int j = 0; j < errorCount; ++j) {
            int value = 0;
            for (int k = length - 1; k >= 0; --k) {
                value = multiply(value, EXP[j + 1]) ^ buffer[k];
            }
            syndromes[j] = value;
            clean &= value == 0;
        }
        // A clean block returns 0 and is left untouched.
        if (clean) {
            return 0;
        }

        // Berlekamp-Massey: the error locator polynomial
        int[] locator = new int[errorCount + 1];
        int[] previous = new int[errorCount + 1];
        locator[0] = 1;
        previous[0] = 1;
        int degree = 0;
        int shift = 1;
        int lastDiscrepancy = 1;
        for (int n = 0; n < errorCount; ++n) {
            int discrepancy = syndromes[n];
            for (int i = 1; i <= degree; ++i) {
                discrepancy ^= multiply(locator[i], syndromes[n - i]);
            }
            if (discrepancy == 0) {
                ++shift;
                continue;
            }
            final int factor = divide(discrepancy, lastDiscrepancy);
            final int[] before = new int[errorCount + 1];
            System.arraycopy(locator, 0, before, 0, before.length);
            for (int i = shift; i <= errorCount; ++i) {
                locator[i] ^= multiply(factor, previous[i - shift]);
            }
            if (2 * degree <= n) {
                degree = n + 1 - degree;
                previous = before;
                lastDiscrepancy = discrepancy;
                shift = 1;
            } else {
                ++shift;
            }
        }
        // A locator of degree above errorCount / 2 cannot be corrected: 10 error codewords correct
        // at most 5.
        if (2 * degree > errorCount) {
            return -1;
        }

        // Forney: omega = syndromes * locator mod x^errorCount; magnitude = omega(1/X) / locator'(1/X)
        final int[] omega = new int[errorCount];
        for (int i = 0; i < errorCount; ++i) {
            for (int j = 0; j <= Math.min(i, degree); ++j) {
                omega[i] ^= multiply(locator[j], syndromes[i - j]);
            }
        }
        final int[] derivative = new int[degree + 1];
        // In GF(2^8) the even-power terms of the derivative vanish, and term i moves to i - 1.
        for (int i = 1; i <= degree; i += 2) {
            derivative[i - 1] = locator[i];
        }

        // Chien search over the block's positions
        int corrected = 0;
        for (int k = 0; k < length; ++k) {
            // Position k has locator a^k, and the root tested is its inverse a^(-k); k = 0 gives
            // a^0. Positions must stay below 255.
            final int inverse = EXP[(255 - k) % 255];
            if (evaluate(locator, degree, inverse) == 0) {
                final int slope = evaluate(derivative, degree, inverse);
                if (slope == 0) {
                    return -1;
                }
                buffer[k] ^= divide(evaluate(omega, errorCount - 1, inverse), slope);
                ++corrected;
            }
        }
        // Fewer roots in the block than the degree means the errors cannot be placed, so the block
        // is refused. By then the buffer may already be partly changed.
        if (corrected != degree) {
            return -1;
        }
        return corrected;
    }
}
