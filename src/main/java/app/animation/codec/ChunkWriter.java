/*
 * Appends little-endian integers and four-character tags to a byte buffer, in the layouts that
 * ChunkReader reads back.
 */
package app.animation.codec;

import android.text.TextUtils;

import com.github.penfeizhou.animation.io.ByteBufferWriter;

public class ChunkWriter extends ByteBufferWriter {
    public ChunkWriter() {
    }

    /**
     * Stores the value minus one, so writing 1 gives bytes 0x00 0x00 0x00 and readInt24Plus1
     * restores 1.
     */
    public void writeInt24Minus1(int value) {
        this.writeInt24(value - 1);
    }

    public void writeFourCC(String fourCC) {
        if (!TextUtils.isEmpty(fourCC) && fourCC.length() == 4) {
            // Each char keeps only its low 8 bits, so a tag round-trips only if all four of its
            // characters fit in one byte.
            this.b((byte)(fourCC.charAt(0) & 255));
            this.b((byte)(fourCC.charAt(1) & 255));
            this.b((byte)(fourCC.charAt(2) & 255));
            this.b((byte)(fourCC.charAt(3) & 255));
        } else {
            this.e(4);
        }

    }

    /**
     * Only the low 24 bits are passed on: 0x01020304 gives 0x04, 0x03, 0x02 in that order.
     */
    public void writeInt24(int value) {
        this.b((byte)(value & 255));
        this.b((byte)(value >> 8 & 255));
        this.b((byte)(value >> 16 & 255));
    }

    public void writeInt32(int value) {
        this.b((byte)(value & 255));
        this.b((byte)(value >> 8 & 255));
        this.b((byte)(value >> 16 & 255));
        this.b((byte)(value >> 24 & 255));
    }
}
