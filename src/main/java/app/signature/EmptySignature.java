package app.signature;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

/**
 * A key that is noop. Use <code>getInstance()</code> to get the singleton instance of this class.
 */
public final class EmptySignature implements Key {

    /**
     * Single shared instance; equals is not overridden, so keys compare by identity, which holds
     * because construction is private.
     */
    private static final EmptySignature instance = new EmptySignature();

    public static EmptySignature getInstance() {
        return instance;
    }

    /**
     * Adds no bytes, leaving the digest unchanged.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // nothing to digest
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }

    // Prevent construction besides the instance variable.
    private EmptySignature() { }
}
