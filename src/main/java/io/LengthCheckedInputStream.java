/*
 * Wraps a stream and counts the bytes read through it. If the stream ends before expectedLength
 * bytes have arrived, it throws an IOException instead of returning -1.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LengthCheckedInputStream extends FilterInputStream {
    private int bytesRead;
    private final long expectedLength;

    public static InputStream wrap(InputStream stream, long expectedLength) {
        return new LengthCheckedInputStream(stream, expectedLength);
    }

    private LengthCheckedInputStream(InputStream inputStream, long expectedLength) {
        super(inputStream);
        this.expectedLength = expectedLength;
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports at least the expected bytes still missing, even if the source has fewer
        // buffered. For example, with 100 expected, 40 read and 10 available, it returns 60.
        return (int) Math.max(this.expectedLength - this.bytesRead, this.in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int result = super.read();
        // A single-byte read counts as 1, and end of stream is passed on as -1 so that
        // checkReadCount can test it.
        checkReadCount(result >= 0 ? 1 : -1);
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        return checkReadCount(super.read(buffer, offset, length));
    }

    /**
     * Only end of stream triggers the check, and bytes beyond expectedLength are not flagged. For
     * example, with 10 expected and 7 read, a -1 throws "expected: 10, but read: 7".
     */
    private int checkReadCount(int result) throws IOException {
        if (result >= 0) {
            this.bytesRead += result;
        } else if (this.expectedLength - this.bytesRead > 0) {
            throw new IOException("Failed to read all expected data, expected: " + this.expectedLength + ", but read: " + this.bytesRead);
        }
        return result;
    }
}
