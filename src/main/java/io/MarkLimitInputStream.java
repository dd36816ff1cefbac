/*
 * After mark(n), lets at most n bytes be read or skipped before reset, and reports end of stream
 * once that budget is used. Integer.MIN_VALUE means no mark is active, so nothing is limited.
 * reset restores that unlimited state.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkLimitInputStream extends FilterInputStream {
    private int markLimit;

    public MarkLimitInputStream(InputStream inputStream) {
        super(inputStream);
        this.markLimit = Integer.MIN_VALUE;
    }

    /**
     * Returns -1 when the budget is used up and otherwise caps the request to what is left. For
     * example, with markLimit 5 a request for 8 becomes 5; once those 5 bytes are consumed, the
     * next read returns -1.
     */
    private long clampToLimit(long read) {
        if ((long) this.markLimit == 0) {
            return -1;
        }
        if (this.markLimit != Integer.MIN_VALUE && read > ((long) this.markLimit)) {
            return (long) this.markLimit;
        }
        return read;
    }

    /**
     * Takes bytes actually transferred off the budget; -1 results and the unlimited state are left
     * untouched.
     */
    private void consume(long read) {
        if (this.markLimit != Integer.MIN_VALUE && read != -1) {
            this.markLimit = (int) (((long) this.markLimit) - read);
        }
    }

    @Override
    public int available() throws IOException {
        // With a mark active, never reports more than the remaining budget.
        return this.markLimit == Integer.MIN_VALUE ? super.available() : Math.min(this.markLimit, super.available());
    }

    @Override
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        this.markLimit = readLimit;
    }

    @Override
    public int read() throws IOException {
        if (clampToLimit(1) == -1) {
            return -1;
        }
        int result = super.read();
        consume(1);
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        this.markLimit = Integer.MIN_VALUE;
    }

    /**
     * Once the budget is spent, skip returns 0 rather than -1, as skip reports a count and not end
     * of stream.
     */
    @Override
    public long skip(long byteCount) throws IOException {
        long toSkip = clampToLimit(byteCount);
        if (toSkip == -1) {
            return 0;
        }
        long skipped = super.skip(toSkip);
        consume(skipped);
        return skipped;
    }

    /**
     * The requested count is capped before delegating, so a read never crosses the mark limit.
     */
    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        int read = (int) clampToLimit((long) byteCount);
        if (read == -1) {
            return -1;
        }
        int result = super.read(buffer, offset, read);
        consume((long) result);
        return result;
    }
}
