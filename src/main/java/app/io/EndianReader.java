/*
 * Wraps a Reader and decodes 32-bit ints in little- or big-endian order and 16-bit shorts in
 * big-endian order. It also checks four-character tags against the next four bytes. Each read uses
 * a four-byte buffer kept per thread, so repeated reads on one thread allocate nothing.
 */
package app.io;

import android.text.TextUtils;

import com.github.penfeizhou.animation.io.Reader;
import com.github.penfeizhou.animation.io.c_2;

/**
 * 大小端格式
 */
public class EndianReader extends c_2 {
    private static ThreadLocal<byte[]> threadBuffer = new ThreadLocal<>();

    public EndianReader(Reader srcReader) {
        super(srcReader);
    }

    /**
     * Allocates the buffer lazily, once per thread. Every read overwrites it, so its contents are
     * valid only until the next read on that thread.
     */
    protected static byte[] ensureBytes() {
        byte[] bytes = threadBuffer.get();
        if (bytes == null) {
            bytes = new byte[4];
            threadBuffer.set(bytes);
        }
        return bytes;
    }

    // Reads a little-endian int and compares its bytes with the four characters of the tag.
    public boolean matchFourCC(String fourCC) {
        if (TextUtils.isEmpty(fourCC) || fourCC.length() != 4) {
            return false;
        }
        int value = readIntLE();
        for (int i = 0; i < 4; i++) {
            int c = (value >> (i * 8)) & 0xFF;
            if (c != fourCC.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public int readIntLE() {
        byte[] buffer = ensureBytes();
        read(buffer, 0, 4);
        // Example: bytes 01 02 03 04 give 0x04030201 here and 0x01020304 from readIntBE.
        return (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8) | ((buffer[2] & 0xFF) << 16) | ((buffer[3] & 0xFF) << 24);
    }

    public int readIntBE() {
        byte[] buffer = ensureBytes();
        read(buffer, 0, 4);
        return (buffer[3] & 0xFF) | ((buffer[2] & 0xFF) << 8) | ((buffer[1] & 0xFF) << 16) | ((buffer[0] & 0xFF) << 24);
    }

    public short readShortBE() {
        byte[] buffer = ensureBytes();
        read(buffer, 0, 2);
        return (short) ((buffer[1] & 0xFF) | ((buffer[0] & 0xFF) << 8));
    }
}
