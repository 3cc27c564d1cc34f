package app.symbol.decode;

import java.util.Calendar;
import java.util.Date;

/**
 * Public wrapper around a DecodeState held in core. decode returns 0 without decoding once the
 * current time passes a fixed built-in date. Otherwise it calls core.decode, core.mapLayout and
 * core.correctErrors in that order and returns the last one's result. getBytes and getText then
 * copy from the output of core.decoder.
 */
public final class MatrixDecoder {

    private DecodeState core;

    public MatrixDecoder() {
        this.core = new DecodeState();
    }

    public final int decode(final int rows, final int cols, final byte[][] matrix) {
        final int year = 2012;
        final int month = 9;
        final int day = 26;
        final Calendar expiry;
        // Fields 1, 2 and 5 of Calendar are year, month and day of month; the other fields,
        // including time of day, keep their current values.
        final Calendar calendar = expiry = Calendar.getInstance();
        expiry.set(1, 2012);
        calendar.set(2, 9);
        calendar.set(5, 26);
        final Date expiry2 = calendar.getTime();
        final Date today;
        final boolean isExpired =
                (today = Calendar.getInstance().getTime()).getTime() > expiry2.getTime();
        if (isExpired) {
            return 0;
        }
        this.core.decode(rows, cols, matrix);
        this.core.mapLayout();
        return this.core.correctErrors();
    }

    public final byte[] getBytes() {
        final byte[] result;
        // Copies outputLength bytes, or the whole buffer when outputLength is zero.
        if (this.core.decoder.outputLength != 0) {
            result = new byte[this.core.decoder.outputLength];
        } else {
            result = new byte[this.core.decoder.output.length];
        }
        System.arraycopy(this.core.decoder.output, 0, result, 0, result.length);
        return result;
    }

    public final String getText() {
        // Returns null when core reports a nonzero errorCode or has no decoder.
        if (this.core.errorCode != 0) {
            return null;
        }
        if (this.core.decoder == null) {
            return null;
        }
        return new String(this.core.decoder.output, 0, this.core.decoder.outputLength);
    }
}
