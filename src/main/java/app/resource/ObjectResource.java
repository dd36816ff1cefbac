/*
 * Wraps one object as a resource whose size is always 1 and whose class is the object's runtime
 * class; recycling releases nothing.
 */
package app.resource;

import engine.PuidProvider;

import io.Preconditions;

/**
 * A resource that wraps a single object.
 */
public abstract class ObjectResource implements PuidProvider {
    protected final Object value;

    public ObjectResource(Object value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public void recycle() {
        // do nothing.
    }

    @Override
    public Class getResourceClass() {
        // Reports the runtime class of the wrapped value, not a declared type.
        return value.getClass();
    }

    @Override
    public final Object get() {
        return value;
    }

    @Override
    public final int getSize() {
        return 1;
    }
}
