package app.viewmodel;

import androidx.lifecycle.k0_2;
import androidx.lifecycle.l0_2;
import androidx.lifecycle.m0_2;

import o9.k_2;

/**
 * Creates models from a fixed array of Initializer entries. The method a compares each entry's
 * class with the requested one through k_2.a and runs every match with the extras.
 */
public final class InitializerViewModelFactory implements l0_2.b_2 {
    private final Initializer[] initializers;

    public InitializerViewModelFactory(Initializer... initializers) {
        k_2.e(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public k0_2 a(Class modelClass, ViewModelExtras extras) {
        k_2.e(modelClass, "modelClass");
        k_2.e(extras, "extras");
        Initializer[] initializers = this.initializers;
        k0_2 created = null;
        // The last initializer registered for the class wins.
        for (Initializer initializer : initializers) {
            if (k_2.a(initializer.getModelClass(), modelClass)) {
                Object result = initializer.getInitializer().invoke(extras);
                // Every match runs, so a later match whose result is not a k0_2 resets created to
                // null. The exception is then thrown even if an earlier entry succeeded.
                if (result instanceof k0_2) {
                    created = (k0_2) result;
                } else {
                    created = null;
                }
            }
        }
        if (created != null) {
            return created;
        }
        // Also reached when no entry matches at all.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }

    @Override
    public k0_2 b(Class cls) {
        return m0_2.a(this, cls);
    }
}
