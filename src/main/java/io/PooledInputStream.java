/*
 * A delegating InputStream whose instances are recycled through a static queue. obtain takes a
 * pooled instance, or makes a new one, and sets its source. Reads and skips store any IOException
 * before rethrowing it, so getException can report it even after another layer caught it. release
 * clears the state and returns the instance to the pool; after release it must not be used,
 * because every call would then hit a null stream.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import com.bumptech.glide.util.Util;

public final class PooledInputStream extends InputStream {
    /**
     * Shared by all threads, so every access synchronizes on the queue.
     */
    private static final Queue POOL = Util.createQueue(0);
    private IOException exception;
    private InputStream stream;

    public static PooledInputStream obtain(InputStream underlying) {
        PooledInputStream pooled;
        Queue queue = POOL;
        synchronized (queue) {
            pooled = (PooledInputStream) queue.poll();
        }
        if (pooled == null) {
            pooled = new PooledInputStream();
        }
        pooled.setStream(underlying);
        return pooled;
    }

    public IOException getException() {
        return this.exception;
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    /**
     * Closes only the source; returning the instance to the pool needs a separate release call.
     */
    @Override
    public void close() throws IOException {
        this.stream.close();
    }

    void setStream(InputStream underlying) {
        this.stream = underlying;
    }

    @Override
    public void mark(int readlimit) {
        this.stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            return this.stream.read();
        } catch (IOException exception) {
            this.exception = exception;
            throw exception;
        }
    }

    /**
     * Clears the stored exception before pooling, so the next user of this instance does not see
     * an old error.
     */
    public void release() {
        this.exception = null;
        this.stream = null;
        Queue queue = POOL;
        synchronized (queue) {
            queue.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return this.stream.skip(byteCount);
        } catch (IOException exception) {
            this.exception = exception;
            throw exception;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return this.stream.read(buffer);
        } catch (IOException exception) {
            this.exception = exception;
            throw exception;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        try {
            return this.stream.read(buffer, offset, byteCount);
        } catch (IOException exception) {
            this.exception = exception;
            throw exception;
        }
    }

    /**
     * Package-private, so outside code gets instances through obtain, which always sets a source.
     */
    PooledInputStream() {
    }
}
