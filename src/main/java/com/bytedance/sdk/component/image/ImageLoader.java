/*
 * Declares URL loading into a request builder, plus cached stream reads and cache checks.
 */
package com.bytedance.sdk.component.image;

import java.io.InputStream;

public interface ImageLoader {

ImageRequestBuilder load(String url);

InputStream getStream(String key, String md5);

boolean isCached(String key, String md5, String zipDirPath);
}
