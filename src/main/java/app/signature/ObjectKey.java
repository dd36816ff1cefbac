package app.signature;

import java.security.MessageDigest;

import io.k_2;

import options.f_2;

/**
 * An implementation of {@link f_2} that backs the key by a provided object's
 * {@link Object#toString()} method.
 */
public final class ObjectKey implements f_2 {

    private final Object object;

    public ObjectKey(Object object) {
        this.object = k_2.d(object);
    }

    @Override
    public void b(MessageDigest messageDigest) {
        // The digest uses toString bytes in charset f_2.a while equals uses the object's equals,
        // so objects equal by equals must also print the same string.
        messageDigest.update(object.toString().getBytes(f_2.a));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" +
                "object=" + object +
                '}';
    }
}
