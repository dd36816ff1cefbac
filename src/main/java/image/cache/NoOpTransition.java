package image.cache;

import options.DataSource;

/**
 * A {@link DrawableTransition} that does nothing.
 */
public class NoOpTransition implements DrawableTransition {
    /**
     * It has no fields, so one shared instance serves every caller.
     */
    static final NoOpTransition NO_OP = new NoOpTransition();

    private static final CacheFactory NO_OP_FACTORY = new NoOpFactory();

    /**
     * Returns a factory that returns {@link #NO_OP} as its cache no matter
     * what data source and whether it's the first load.
     */
    public static CacheFactory getNoOpFactory() {
        return NO_OP_FACTORY;
    }

    /**
     * Returns a transition that does no transition.
     */
    public static DrawableTransition getNoOp() {
        return NO_OP;
    }

    @Override
    public boolean transition(Object current, Callback callback) {
        // Leaves the callback's drawable untouched and reports that by returning false.
        return false;
    }

    /**
     * A simple factory to return {@link #NO_OP} to all load requests.
     */
    public static class NoOpFactory implements CacheFactory {
        /**
         * Ignores both the data source and the first-load flag.
         */
        @Override
        public DrawableTransition createCache(DataSource dataSource, boolean isFirstResource) {
            return NO_OP;
        }
    }
}
