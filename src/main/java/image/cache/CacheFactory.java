package image.cache;

import options.DataSource;

/**
 * A factory that builds the transition for the given {@link DataSource} and whether it's
 * the first request.
 */
public interface CacheFactory {
    /**
     * Called per load. It may return a shared instance, as both shown factories do.
     */
    DrawableTransition createCache(DataSource dataSource, boolean isFirstResource);
}
