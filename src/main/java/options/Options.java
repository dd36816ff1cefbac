/*
 * Maps CacheOption to value, falls back to each option's default when no value is stored, and
 * feeds the stored entries into a MessageDigest through each option's updater. Equality and hash
 * code come from the backing map, so two Options with the same entries compare equal.
 */
package options;

import java.security.MessageDigest;

import io.HashCachingMap;

public final class Options implements Key {
    private final androidx.collection.a_2 values = new HashCachingMap();

    private static void updateOption(
            CacheOption key, Object value, MessageDigest messageDigest) {
        key.updateDigest(value, messageDigest);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            CacheOption key = (CacheOption) values.i(i);
            updateOption(key, values.m(i), messageDigest);
        }
    }

    public Object get(CacheOption option) {
        // containsKey is checked instead of testing for null, so an option explicitly set to null
        // returns null rather than its default.
        return values.containsKey(option) ? values.get(option) : option.getValue();
    }

    public void putAll(Options other) {
        values.j(other.values);
    }

    public Options remove(CacheOption option) {
        values.remove(option);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    /**
     * set and remove return this, so calls can be chained.
     */
    public Options set(CacheOption option, Object value) {
        values.put(option, value);
        return this;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{"
                + "values="
                + values
                + '}';
    }
}
