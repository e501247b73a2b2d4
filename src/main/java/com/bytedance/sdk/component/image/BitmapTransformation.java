/*
 * Declares a single hook that maps one bitmap to another bitmap.
 */
package com.bytedance.sdk.component.image;

import android.graphics.Bitmap;

public interface BitmapTransformation {

Bitmap transform(Bitmap originBitmap);

}
