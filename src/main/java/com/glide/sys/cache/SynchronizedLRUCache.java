package com.glide.sys.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe cache of at most maxSize entries; the least recently used goes first.
 */
public class SynchronizedLRUCache {

	private final LinkedHashMap<Object, Object> fMap;
	private String fName;

	public SynchronizedLRUCache(int maxSize) {
		fMap = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				return size() > maxSize;
			}
		};
	}

	/** The value, or null when there is none or it has expired (an expired value is dropped). */
	public synchronized Object get(Object key) {
		Object value = fMap.get(key);
		if (value instanceof IExpiringCacheEntry && ((IExpiringCacheEntry) value).isExpired()) {
			fMap.remove(key);
			return null;
		}
		return value;
	}

	public synchronized Object put(Object key, Object value) {
		return fMap.put(key, value);
	}

	public synchronized int size() {
		return fMap.size();
	}

	public synchronized void clear() {
		fMap.clear();
	}

	public void setName(String name) {
		fName = name;
	}

	@Override
	public String toString() {
		return fName + fMap.keySet();
	}
}
