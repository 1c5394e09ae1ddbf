/*
 * Groups values by the key that KeySort computes. add files each value under its key, and the
 * ordered key list gives every group an index.
 */
package com.ku6.client.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under the key KeySort gives each of them. Keys keep the order they were first
 * added in until sortKeyComparator sorts them; a key's index is its group position.
 */
public class HashList<K, V> {
	private final KeySort<K, V> keySort;
	private final List<K> keys = new ArrayList<K>();
	private final HashMap<K, List<V>> groups = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	public void add(V value) {
		K key = keySort.getKey(value);
		List<V> group = groups.get(key);
		// The first value with a new key creates its group and appends the key, so each key
		// appears once. For example, keys B, A, B give the order [B, A], with B holding two
		// values.
		if (group == null) {
			group = new ArrayList<V>();
			groups.put(key, group);
			keys.add(key);
		}
		group.add(value);
	}

	public int size() {
		return keys.size();
	}

	public K getKey(int keyIndex) {
		return keys.get(keyIndex);
	}

	/**
	 * Returns the stored list itself, so changes to it change the group.
	 */
	public List<V> getValueListIndex(int keyIndex) {
		return groups.get(keys.get(keyIndex));
	}

	/**
	 * @return the key's group index, or -1 when no value has that key
	 */
	public int indexOfKey(K key) {
		return keys.indexOf(key);
	}

	/**
	 * Only the key order changes. Groups are found by key, so each still follows its key, but
	 * indexes taken before sorting no longer match.
	 */
	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keys, comparator);
	}
}
