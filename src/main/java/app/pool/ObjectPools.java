/*
 * Wraps androidx.core.util pools so that an empty pool falls back to a Factory, and every released
 * object goes through a Resetter before it is handed back to the wrapped pool. The public create
 * methods choose the Resetter: a shared no-op one, or one that clears lists. VerifyingPool also
 * flips a recycled flag on objects that implement Poolable, setting it to false on acquire and
 * true on release.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPools {
    /**
     * Has no state, so one instance serves every pool built through wrapWithNoopResetter.
     */
    private static final Resetter noopResetter = new Resetter() {
        @Override // app.pool.ObjectPools.Resetter
        public void reset(Object object) {
        }
    };

    private static Pools.Pool wrapWithNoopResetter(Pools.Pool pool, Factory factory) {
        return wrapPool(pool, factory, getNoopResetter());
    }

    private static Pools.Pool wrapPool(Pools.Pool pool, Factory factory, Resetter resetter) {
        return new VerifyingPool(pool, factory, resetter);
    }

    private static Resetter getNoopResetter() {
        return noopResetter;
    }

    public static Pools.Pool createSynchronizedPool(int i, Factory factory) {
        return wrapWithNoopResetter(new androidx.core.util.g_2(i), factory);
    }

    public static Pools.Pool createDefaultListPool() {
        return createListPool(20);
    }

    /**
     * Each list handed out is empty, because released lists are cleared by the Resetter and new
     * ones come from the Factory as fresh ArrayList instances.
     */
    public static Pools.Pool createListPool(int i) {
        return wrapPool(new androidx.core.util.g_2(i), new Factory() {
            @Override // app.pool.ObjectPools.Factory
            public List create() {
                return new ArrayList();
            }
        }, new Resetter() {
            @Override // app.pool.ObjectPools.Resetter
            public void reset(Object object) {
                clear((List) object);
            }

            public void clear(List list) {
                list.clear();
            }
        });
    }

    public interface Factory {
        Object create();
    }

    public interface Poolable {
        LogcatCollector getStateVerifier();
    }

    public interface Resetter {
        void reset(Object object);
    }

    private static final class VerifyingPool implements Pools.Pool {
        private final Factory factory;
        private final Pools.Pool pool;
        private final Resetter resetter;

        VerifyingPool(Pools.Pool pool, Factory factory, Resetter resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override // androidx.core.util.Pools.Pool
        public Object acquire() {
            // Falls back to the Factory when the wrapped pool returns null, for example on the
            // first acquire or when more objects are out than have been released; log level 2 is
            // Log.VERBOSE.
            Object obj = this.pool.acquire();
            if (obj == null) {
                obj = this.factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + obj.getClass());
                }
            }
            if (obj instanceof Poolable) {
                ((Poolable) obj).getStateVerifier().setRecycled(false);
            }
            return obj;
        }

        @Override // androidx.core.util.Pools.Pool
        public boolean release(Object obj) {
            if (obj instanceof Poolable) {
                ((Poolable) obj).getStateVerifier().setRecycled(true);
            }
            // The reset runs before the wrapped pool decides whether to keep the object, so an
            // object the pool rejects is still reset; the boolean returned is the wrapped pool's
            // answer.
            this.resetter.reset(obj);
            return this.pool.release(obj);
        }
    }
}
