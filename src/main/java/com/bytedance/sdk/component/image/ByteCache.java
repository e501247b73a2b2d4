/*
 * Declares a key-value cache type mapping string keys to byte arrays.
 */
package com.bytedance.sdk.component.image;

public interface ByteCache extends KeyValueCache<String, byte[]> {
}
