/*
 * Converts bitmaps into in-memory byte arrays.
 */
package com.bytedance.sdk.component.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the image results.
 */
public class BitmapUtils {

    /**
     * Encodes the bitmap as PNG bytes; a null bitmap gives null.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the output; the whole image is
        // written to memory at once.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
