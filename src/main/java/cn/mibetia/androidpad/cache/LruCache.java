/*
 * A map capped at maxSize entries that drops the least recently accessed entry whenever a put
 * pushes the size past the cap; get, put, containsKey and clear lock on the cache itself.
 */
package cn.mibetia.androidpad.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按访问顺序淘汰的缓存，最多 maxSize 项；值可以为 null（表示请求已发出）
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {

	private final int maxSize;

	public LruCache(int maxSize) {
		// The true flag orders entries by access, so each get counts as use and shields that key
		// from eviction.
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}

	@Override
	public synchronized V get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}
}
