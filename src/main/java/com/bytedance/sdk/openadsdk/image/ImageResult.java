/*
 * Holds one image load outcome, built from a Drawable, from raw bytes, or from a Bitmap with an
 * optional second Bitmap, plus a size taken from the response. The bytes accessor lazily encodes
 * the Bitmap when no bytes were supplied, and hasData checks the primary payload fields.
 */
package com.bytedance.sdk.openadsdk.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bytedance.sdk.component.utils.BitmapUtils;
import com.bytedance.sdk.component.utils.Logger;
import com.bytedance.sdk.openadsdk.report.ExceptionReporter;

/**
 * 图片请求的结果类，包装对应的类型
 */
public class ImageResult {
    private Drawable drawable = null;
    private byte[] gifBytes = null;
    private Bitmap bitmap = null;
    private Bitmap secondBitmap = null;
    /**
     * Size from the response headers, 0 when unknown. It is package-visible and has no getter.
     */
    int size;

    public ImageResult(Bitmap bitmap, Bitmap bitmap2, int size) {
        this.secondBitmap = bitmap2;
        this.bitmap = bitmap;
        this.size = size;
    }

    public ImageResult(byte[] bytes, int size) {
        this.gifBytes = bytes;
        this.size = size;
    }

    public ImageResult(Drawable drawable, int size) {
        this.drawable = drawable;
        this.size = size;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getSecondBitmap() {
        return secondBitmap;
    }


    /**
     * When no bytes are held, the bitmap is encoded and the result cached, so later calls return
     * the same array. On OutOfMemoryError the error is reported and logged, gifBytes stays null,
     * and the next call tries to encode again.
     */
    public byte[] getBytes() {
        try {
            if (gifBytes == null) {
                gifBytes = BitmapUtils.toBytes(bitmap);
            }
        } catch (OutOfMemoryError e) {
            ExceptionReporter.report(e, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE4IUtGZc5ys=", "fOcrpwatfMKTXuVYnwSsPA==", "XOs5txqobPWFWcJRmA==", 70);
            Logger.log("GifRequestResult", e.getMessage());
        }
        return gifBytes;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * An empty byte array counts as no data, and secondBitmap is not considered.
     */
    public boolean hasData() {
        if (bitmap != null) {
            return true;
        }
        if (drawable != null) {
            return true;
        }

        if (gifBytes != null && gifBytes.length > 0) {
            return true;
        }

        return false;
    }


}
