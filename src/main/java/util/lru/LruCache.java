/*
 * Base for least-recently-used caches bounded by maxSize, tracking hit and miss counts that
 * toString reports as a percentage.
 */
package util.lru;

import java.util.LinkedHashMap;

public abstract class LruCache {

	private final LinkedHashMap map;
	private int hitCount;
	private int missCount;
	private int maxSize;

	/**
	 * Rejects zero or negative sizes before any state is set.
	 */
	public LruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		// access-ordered map, so iteration runs from least to most recently used
		this.map = new LinkedHashMap(0, 0.75f, true);
	}

	@Override
	public final synchronized String toString() {
		int accesses = hitCount + missCount;
		// Integer division truncates: 1 hit in 3 accesses gives 33; with no accesses, 0 avoids
		// dividing by zero.
		int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
		return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
				maxSize, hitCount, missCount, hitPercent);
	}
}
