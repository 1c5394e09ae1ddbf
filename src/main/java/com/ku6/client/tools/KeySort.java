/*
 * Extracts a sort key of type K from a value of type V.
 */
package com.ku6.client.tools;

public interface KeySort<K, V> {
    public K getKey(V v);
}
