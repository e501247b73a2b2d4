/*
 * Declares a generic cache with lookup, key check, and an insertion that reports success as a
 * boolean.
 */
package com.bytedance.sdk.component.image;

public interface KeyValueCache<K, V> {

V get(K k);

boolean put(K k, V v);

boolean containsKey(K k);

}
