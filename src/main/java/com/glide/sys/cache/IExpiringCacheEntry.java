package com.glide.sys.cache;

/**
 * A cache value that can expire; SynchronizedLRUCache drops it once it has.
 */
public interface IExpiringCacheEntry {
	boolean isExpired();
}
