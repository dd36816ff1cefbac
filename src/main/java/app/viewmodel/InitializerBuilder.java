/*
 * Collects Initializer entries in the order addInitializer is called, turning each s9.b_2 into a
 * Class through m9.a_2.a.
 */
package app.viewmodel;

import androidx.lifecycle.l0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import n9.l_2;

import o9.k_2;

public final class InitializerBuilder {
    private final List initializers = new ArrayList();

    public final void addInitializer(s9.b_2 clazz, l_2 initializer) {
        k_2.e(clazz, "clazz");
        k_2.e(initializer, "initializer");
        this.initializers.add(new Initializer(m9.a_2.a(clazz), initializer));
    }

    public final l0_2.b_2 build() {
        List list = this.initializers;
        // The factory gets its own array, so later additions do not reach factories already built.
        // Insertion order is kept, and it decides which duplicate wins.
        Initializer[] array = (Initializer[]) ((Collection) list).toArray(new Initializer[0]);
        return new InitializerViewModelFactory(Arrays.copyOf(array, array.length));
    }
}
