/*
 * Declares a byte-array cache that can also open a stored entry as an input stream.
 */
package com.bytedance.sdk.component.image;

import java.io.InputStream;

public interface StreamCache extends KeyValueCache<String, byte[]> {

InputStream readStream(String id);

}
