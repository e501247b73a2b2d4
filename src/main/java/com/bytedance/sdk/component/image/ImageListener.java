/*
 * Declares registration and removal of image targets under a string key.
 */
package com.bytedance.sdk.component.image;

public interface ImageListener {

void addListener(final String key, final ImageTarget imageTarget);

void removeListener(final String key, final ImageTarget imageTarget);

}
