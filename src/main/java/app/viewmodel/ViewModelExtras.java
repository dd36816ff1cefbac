package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import o9.k_2;

/**
 * Base for typed extras: values live in an insertion-ordered map keyed by Key objects, and each
 * subclass decides how get reads them.
 */
public abstract class ViewModelExtras {
    private final Map<Key<?>, Object> values = new LinkedHashMap();

    public interface Key<T> {
    }

    /**
     * Returns the live map, which MutableViewModelExtras writes through.
     */
    public final Map getValues() {
        return this.values;
    }

    public abstract <T> T get(Key<T> key);

    public static final class EmptyExtras extends ViewModelExtras {

        public static final EmptyExtras instance = new EmptyExtras();

        private EmptyExtras() {
        }

        /**
         * Always returns null, whatever the map holds.
         */
        @Override
        public final <T> T get(Key<T> key) {
            k_2.e(key, "key");
            return null;
        }
    }
}
