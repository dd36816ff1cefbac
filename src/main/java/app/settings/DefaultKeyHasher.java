/*
 * Turns a key and child into an int by formatting them into one string, digesting it with
 * Strings.digest and taking the digest's hashCode.
 */
package app.settings;

import core.CacheConfig;
import core.Strings;

public class DefaultKeyHasher implements CacheConfig.KeyHasher {

    @Override
    public int hash(String key, String child, boolean ensureUnique) {
        String hashStr;
        // With ensureUnique, key "a" and child "b" hash "apb@dir" instead of "apb", giving the
        // same pair a separate value.
        if (ensureUnique) {
            hashStr = Strings.format("%sp%s@dir", key, child);
        } else {
            hashStr = Strings.format("%sp%s", key, child);
        }

        return Strings.digest(hashStr).hashCode();
    }

    @Override
    public int hashWithIndex(int index, String key, String child, boolean ensureUnique) {
        // The index is ignored, so this returns the same value as hash for the same other
        // arguments.
        return hash(key, child, ensureUnique);
    }
}
