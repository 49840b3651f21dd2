package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

//
// Reads space-separated ASCII tokens, line by line, from a stream.
//
final class StatsFileReader {
    /**
     * Holds at most 4000 bytes; a token or line longer than that with no separator makes
     * fillBuffer throw.
     */
    private final byte[]        buffer;

    private final InputStream   input;
    private int                 bufferLength;
    private boolean             atLineEnd;

    StatsFileReader(InputStream inStream)
    throws IOException {
        input = inStream;
        buffer = new byte[4000];
        fillBuffer();
    }

    public final void close() {
        try {
            input.close();
        } catch (IOException exception) {
            Log2.error("StatsFileReader", Log2.format("Failed to close. Error [%s]", exception.getMessage()));
        }
    }

    /**
     * Turns false once a refill at end of stream adds nothing.
     */
    public final boolean hasBufferedData() {
        return bufferLength > 0;
    }

    // ------------------------------------------------------------------------------------
    // Skip until the end of the line is reached.
    public final void skipLine()
    throws IOException {
        // The previous token already consumed its newline, so only the flag needs resetting.
        if (atLineEnd) {
            atLineEnd = false;
            return;
        }

        // The current token always starts at index 0, because consumeBytes shifts remaining data
        // to the front.
        for (int i = 0; i < bufferLength; ++i) {
            if (buffer[i] == '\n') {
                // note: the input buffer won't get over-read since we already know we can find a \n
                consumeBytes(i + 1);
                return;
            }
        }
        if (fillBuffer() > 0) {
            skipLine();
        }
    }

    // ------------------------------------------------------------------------------------
    // Reads the next token, terminated by a space or a line end.
    public final String nextToken()
    throws IOException {
        // Find the next token from the buffer, filling the buffer as necessary.
        int tokenSize = findTokenEnd();
        // Consecutive spaces yield an empty token.
        String token = new String(buffer, 0, tokenSize, "US-ASCII");

        // Consume the data up to and including this token
        consumeBytes(tokenSize + 1);
        return token;
    }

    // Here is the special method for reading a long from a sequence of digits, still
    // avoiding allocating temporary buffers and strings
    public final long nextLong()
    throws IOException {
        // Digits are accumulated as a negative value so Long.MIN_VALUE still fits. Example: "-12"
        // gives 0, -1, -12 and returns -12; "12" gives -12 and returns 12.
        int tokenSize = findTokenEnd();
        long result = 0;

        boolean negative = buffer[0] == '-';
        for (int pos = negative ? 1 : 0; pos < tokenSize; ++pos) {
            // Get the contribution of the last digit in base 10
            int digit = buffer[pos] - '0';

            // Make sure we don't stray into non-digit characters
            if (digit < 0 || digit > 9) {
                throw new NumberFormatException(invalidNumberMessage(tokenSize));
            }

            // Test for overflow: the value is accumulated negatively, so the new value
            // must never exceed the previous one.
            long newResult = result * 10 - digit;
            if (newResult > result) {
                throw new NumberFormatException(invalidNumberMessage(tokenSize));
            }

            result = newResult;
        }
        // Consume this token from the buffer
        consumeBytes(tokenSize + 1);

        return negative ? result : -result;
    }

    // Here is the special method for reading an integer value from a sequence of digits, still
    // avoiding allocating temporary buffers and strings
    public final int nextInt()
    throws IOException {
        // Values outside int range throw rather than truncate.
        long value = nextLong();
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new NumberFormatException(Strings2.format("Value [%d] too large for an integer",
                                                            value));
        }
        return (int)value;
    }

    // ------------------------------------------------------------------------------------
    // Internal helper methods. Buffer management, position look-up, etc...
    //
    // Fill the buffer with more data; throws if it is already full.
    //
    // return the number of bytes added to the buffer, or -1 at the end of the stream.
    //
    private int fillBuffer()
    throws IOException {
        int nEmptyBytes = buffer.length - bufferLength;
        if (nEmptyBytes <= 0) {
            throw new IOException("Buffer already full!");
        }

        // And fill it, appending to the existing bytes
        int nReadBytes = input.read(buffer, bufferLength, nEmptyBytes);

        // Note: -1 is returned if the end of stream is reached
        if (nReadBytes != -1) {
            bufferLength += nReadBytes;
        }

        return nReadBytes;
    }

    // Consume 'count' bytes from the input buffer, and re-fill it if necessary.
    //
    private void consumeBytes(int count)
    throws IOException {
        System.arraycopy(buffer, count, buffer, 0, bufferLength - count);

        // Update buffer length
        bufferLength -= count;

        // If the buffer is empty, fill it.
        if (bufferLength <= 0) {
            // At end of stream this adds nothing and bufferLength stays 0.
            fillBuffer();
        }
    }

    // Return length of next token in the buffer. Updates atLineEnd if we're at the line end.
    //
    // throws IOException if there is no more token available
    //
    // Fills the buffer as necessary.
    //
    private int findTokenEnd()
    throws IOException {
        if (atLineEnd) {
            throw new IOException("No tokens on the current line!");
        }

        // Rescans from the start after each refill, since earlier bytes held no separator.
        for (int nCurPos = 0; nCurPos < bufferLength; ++nCurPos) {
            byte curByte = buffer[nCurPos];

            if (curByte == '\n') {
                atLineEnd = true;
                return nCurPos;
            }

            if (curByte == ' ') {
                return nCurPos;
            }
        }

        // A final token without a trailing space or newline ends in this exception.
        if (fillBuffer() <= 0) {
            throw new IOException("End of stream while searching for next token");
        }

        // and try to find the end again
        return findTokenEnd();
    }


    // For integer parsing errors.
    private String invalidNumberMessage(int length) {
        try {
            // US-ASCII is always supported on Java platforms, so the null fallback should not
            // occur.
            return String.format("Invalid number [%s]", new String(buffer, 0, length, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
