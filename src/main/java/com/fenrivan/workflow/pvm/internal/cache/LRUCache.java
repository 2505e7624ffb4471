/*
 * Fixed-size key-value cache that drops the least recently used entry once more than maxSize
 * entries are held.
 */
package com.fenrivan.workflow.pvm.internal.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用的条目先被丢弃的定长缓存
 */
public class LRUCache<K, V> {

	private final Map<K, V> map;

	public LRUCache(final int maxSize) {
		// The third argument true orders the map by access, so get also moves an entry to the
		// newest end; that is why get is synchronized as well. Example with maxSize 2: put a, put
		// b, get a, put c evicts b.
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized V get(K key) {
		return map.get(key);
	}
}
