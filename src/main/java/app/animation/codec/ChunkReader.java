/*
 * Reads little-endian integers and four-character tags from a wrapped Reader, building each value
 * in a per-thread 4-byte scratch buffer. ChunkWriter in this package writes the same layouts.
 */
package app.animation.codec;

import android.text.TextUtils;

import com.github.penfeizhou.animation.io.FilterReader;
import com.github.penfeizhou.animation.io.Reader;

public class ChunkReader extends FilterReader {
    /**
     * Holds one 4-byte array per thread, so readers on different threads never share a buffer and
     * no read allocates after the first on a thread.
     */
    private static ThreadLocal threadLocalBytes = new ThreadLocal();

    public ChunkReader(Reader reader) {
        super(reader);
    }

    protected static byte[] ensureBytes() {
        byte[] bytes = (byte[])threadLocalBytes.get();
        if (bytes == null) {
            bytes = new byte[4];
            threadLocalBytes.set(bytes);
        }

        return bytes;
    }

    /**
     * Counterpart of ChunkWriter.writeInt24Minus1 for fields stored as value minus one; stored
     * bytes 0x00 0x00 0x00 give 1.
     */
    public int readInt24Plus1() {
        return this.readInt24() + 1;
    }

    public int readInt32() {
        byte[] bytes = ensureBytes();
        this.read(bytes, 0, 4);
        // The least significant byte comes first: bytes 0x01 0x02 0x03 0x80 give 0x80030201, which
        // is negative as an int.
        return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
    }

    public int readInt16() {
        byte[] bytes = ensureBytes();
        this.read(bytes, 0, 2);
        return bytes[0] & 255 | (bytes[1] & 255) << 8;
    }

    public int readInt24() {
        byte[] bytes = ensureBytes();
        this.read(bytes, 0, 3);
        return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16;
    }

    public int readUInt32() {
        byte[] bytes = ensureBytes();
        this.read(bytes, 0, 4);
        return bytes[0] & 255 | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
    }

    // Reads four little-endian bytes and compares them with the given four-character code.
    public boolean matchesTag(String fourCC) {
        // A null, empty or wrong-length tag returns false before any read, so the stream advances
        // only when four bytes are actually compared.
        if (!TextUtils.isEmpty(fourCC) && fourCC.length() == 4) {
            int value = this.readInt32();

            for(int i = 0; i < 4; ++i) {
                if ((value >> i * 8 & 255) != (int)fourCC.charAt(i)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }
}
