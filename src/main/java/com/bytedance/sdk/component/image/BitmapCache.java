/*
 * Declares a key-value cache type mapping string keys to bitmaps.
 */
package com.bytedance.sdk.component.image;

import android.graphics.Bitmap;

public interface BitmapCache extends KeyValueCache<String, Bitmap> {

}
