package app.viewmodel;

import o9.g_2;
import o9.k_2;

/**
 * Writable extras. It starts with a copy of another extras' entries in its own map, and set and
 * get then work on that map.
 */
public final class MutableViewModelExtras extends ViewModelExtras {
    public MutableViewModelExtras(ViewModelExtras initialExtras) {
        k_2.e(initialExtras, "initialExtras");
        getValues().putAll(initialExtras.getValues());
    }

    // Bit 0 of the mask selects the empty extras as the default argument.
    public MutableViewModelExtras(ViewModelExtras viewModelExtras, int mask, g_2 marker) {
        this((mask & 1) != 0 ? EmptyExtras.instance : viewModelExtras);
    }

    public MutableViewModelExtras() {
        // Bit 0 is set, so the entries are copied from EmptyExtras.instance and the map starts
        // empty.
        this(null, 1, null);
    }

    public final <T> void set(Key<T> key, T inArgument) {
        k_2.e(key, "key");
        getValues().put(key, inArgument);
    }

    @Override
    public final <T> T get(Key<T> key) {
        k_2.e(key, "key");
        // A missing key gives null.
        return (T) getValues().get(key);
    }
}
