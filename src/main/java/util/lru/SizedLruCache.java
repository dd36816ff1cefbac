/*
 * Concrete LruCache offered as a CacheProvider.Cache; the constructor only forwards maxSize.
 */
package util.lru;

import cache.CacheProvider;

public class SizedLruCache extends LruCache implements CacheProvider.Cache {

	public SizedLruCache(int maxSize) {
		super(maxSize);
	}
}
