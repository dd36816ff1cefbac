/*
 * Immutable pair of a model class and the l_2 function that builds its instances. Both constructor
 * arguments are first passed to k_2.e with their parameter names.
 */
package app.viewmodel;

import n9.l_2;

import o9.k_2;

public final class Initializer {
    private final Class modelClass;
    private final l_2 initializer;

    public Initializer(Class modelClass, l_2 initializer) {
        k_2.e(modelClass, "clazz");
        k_2.e(initializer, "initializer");
        this.modelClass = modelClass;
        this.initializer = initializer;
    }

    public final Class getModelClass() {
        return this.modelClass;
    }

    public final l_2 getInitializer() {
        return this.initializer;
    }
}
