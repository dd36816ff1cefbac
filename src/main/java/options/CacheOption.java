/*
 * Named option with an optional default value and an Updater that writes the option into a
 * MessageDigest. Identity rests on the key string alone: equals and hashCode use only key, so two
 * options with the same key but different defaults or updaters are equal. ofKey and ofKeyValue
 * attach a shared no-op updater, so such options add nothing to a digest. ofWithUpdater lets the
 * caller decide how key bytes and value are hashed.
 */
package options;

import java.security.MessageDigest;

import io.Preconditions;

public final class CacheOption {

    private static final Updater NO_OP_UPDATER =
            new Updater() {
                @Override
                public void update(
                        byte[] keyBytes, Object value, MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    private final String key;
    private final Object value;
    private final Updater updater;
    /**
     * The encoded key bytes are cached lazily, and volatile makes a stored array visible to other
     * threads.
     */
    private volatile byte[] keyBytes;

    private CacheOption(String key, Object value, Updater updater) {
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = (Updater) Preconditions.checkNotNull(updater);
    }

    public static CacheOption ofWithUpdater(String key, Object value, Updater updater) {
        return new CacheOption(key, value, updater);
    }

    private static Updater noOpUpdater() {
        return NO_OP_UPDATER;
    }

    private byte[] getKeyBytes() {
        // Concurrent first calls may each encode the key, but each stores bytes from the same
        // string and charset.
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    public static CacheOption ofKey(String key) {
        return new CacheOption(key, null, noOpUpdater());
    }

    public static CacheOption ofKeyValue(String key, Object value) {
        return new CacheOption(key, value, noOpUpdater());
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CacheOption) {
            CacheOption other = (CacheOption) o;
            return key.equals(other.key);
        }
        return false;
    }

    /**
     * The value passed in, not this option's default, goes to the updater, so Options can digest
     * the value it actually holds.
     */
    public void updateDigest(Object value, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{"
                + "key='"
                + key
                + '\''
                + '}';
    }

    public interface Updater {
        /**
         * Updates the given digest using the option's key bytes and value.
         *
         * @param keyBytes The {@link CacheOption#getKeyBytes()}
         * @param value The option's value.
         * @param messageDigest The digest to update.
         */
        void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
    }
}
