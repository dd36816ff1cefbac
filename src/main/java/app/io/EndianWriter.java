/*
 * Adds 32-bit int writes in either byte order. Each is built from four single-byte writes through
 * b, so the order set on the buffer does not affect them.
 */
package app.io;

import java.nio.ByteOrder;

public class EndianWriter extends com.github.penfeizhou.animation.io.b_2 {
    // The underlying buffer is switched to big-endian order after every reset.
    @Override
    public void d(int capacity) {
        super.d(capacity);
        a.order(ByteOrder.BIG_ENDIAN);
    }

    public void writeIntLE(int value) {
        // Example: 0x01020304 is written as the bytes 04 03 02 01.
        b((byte) (value & 0xFF));
        b((byte) ((value >> 8) & 0xFF));
        b((byte) ((value >> 16) & 0xFF));
        b((byte) ((value >> 24) & 0xFF));
    }

    public void writeIntBE(int value) {
        b((byte) ((value >> 24) & 0xFF));
        b((byte) ((value >> 16) & 0xFF));
        b((byte) ((value >> 8) & 0xFF));
        b((byte) (value & 0xFF));
    }
}
