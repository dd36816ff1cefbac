package image.cache;

import options.DataSource;

/**
 * A {@link CacheFactory} that uses a {@link CrossFadeTransition} for loads
 * not served from the memory cache and no transition for memory cache hits.
 */
public class TransitionCacheFactory implements CacheFactory {
    private final int duration;
    private final boolean crossFadeEnabled;

    /**
     * Created on the first load that is not a memory-cache hit, then reused for every later load.
     */
    private CrossFadeTransition cache;

    /**
     * Builder for TransitionCacheFactory
     */
    public static class Builder {
        private final int duration;
        /**
         * No setter exists, so build always passes false.
         */
        private boolean crossFadeEnabled;

        /**
         * @param durationMillis the duration of the transition in milliseconds.
         */
        public Builder(int durationMillis) {
            duration = durationMillis;
        }

        /**
         * Returns a new TransitionCacheFactory using the provided values.
         */
        public TransitionCacheFactory build() {
            return new TransitionCacheFactory(duration, crossFadeEnabled);
        }
    }

    /**
     * Constructor for TransitionCacheFactory.
     * 
     * @param durationMillis the duration of the transition in milliseconds.
     * @param crossFadeEnabled cross-fade mode enabled
     */
    protected TransitionCacheFactory(int durationMillis, boolean crossFadeEnabled) {
        duration = durationMillis;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    /**
     * Builds the cross-fade transition lazily from the stored duration and mode.
     */
    private DrawableTransition getOrCreateCache() {
        if (cache == null) {
            cache = new CrossFadeTransition(duration, crossFadeEnabled);
        }
        return cache;
    }

    @Override
    public DrawableTransition createCache(DataSource dataSource, boolean isFirstResource) {
        // Memory-cache hits show at once with no animation. isFirstResource does not affect the
        // choice.
        return dataSource == DataSource.MEMORY_CACHE ? NoOpTransition.getNoOp() : getOrCreateCache();
    }
}
