/*
 * Wraps a byte array as a v_2 resource. get returns the stored reference, the size is its length
 * in bytes, and a() does nothing.
 */
package app.resource2;

import b2.v_2;

import io.k_2;

public class ByteArrayResource implements v_2 {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        this.data = (byte[]) k_2.d(data);
    }

    @Override
    public Class b() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return this.data;
    }

    @Override
    public int getSize() {
        return this.data.length;
    }

    @Override
    public void a() {

    }
}
