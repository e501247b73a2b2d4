/*
 * Loads an ad image through a request builder sized to the screen, optionally rounding its
 * corners, and turns the asynchronous result into an ImageResult for the caller's callback. load
 * configures and fires the request, and its listener routes success to onResponse and failure to
 * notifyError. Both of these are protected, so subclasses can override them. onResponse inspects
 * the payload type to pick the matching ImageResult constructor and reads an optional size from
 * the response headers.
 */
package com.bytedance.sdk.openadsdk.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.sdk.component.adexpress.effect.BitmapEffect;
import com.bytedance.sdk.component.image.BitmapTransformation;
import com.bytedance.sdk.component.image.ImageListener;
import com.bytedance.sdk.component.image.ImageRequestBuilder;
import com.bytedance.sdk.component.image.ImageResponse;
import com.bytedance.sdk.openadsdk.core.IafState;
import com.bytedance.sdk.openadsdk.core.model.AdInfo2;
import com.bytedance.sdk.openadsdk.imageload.ImageListenerWrapper;
import com.bytedance.sdk.openadsdk.imageload.ImageRequests;
import com.bytedance.sdk.openadsdk.utils.DisplayUtils;

import java.util.Map;

public class ImageLoader {

    public interface ImageCallback {
        void onSuccess(String key, ImageResult result);

        void onError(int errCode, String errMsg, Throwable error);
    }

    /**
     * The request is sized to the full screen dimensions rather than to the target view. Fade-in
     * is enabled only when a non-empty tag is given.
     */
    public void load(com.bytedance.sdk.openadsdk.image.ImageInfo info, ImageCallback callback, int defaultResId, int errorResId, ImageView.ScaleType scaleType, String tag, int radius, AdInfo2 materialMeta) {
        ImageRequestBuilder builder = ImageRequests.from(info.url)
                .load(info.key)
                .setPlaceholderResId(defaultResId)
                .setErrorResId(errorResId)
                .setWidth(DisplayUtils.getScreenWidth(IafState.getContext()))
                .setHeight(DisplayUtils.getScreenHeight(IafState.getContext()))
                .setTag(tag)
                .setScaleType(scaleType)
                .setFadeIn(!TextUtils.isEmpty(tag));

        // The radius transform is added only for a positive radius on Android O (API 26) or later,
        // together with result type 2. Every other case, including radius 0, uses result type 1
        // with no transform.
        if (radius > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setResultType(2).addTransformation(new BitmapTransformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    return BitmapEffect.apply(IafState.getContext(), source, radius);
                }
            });
        } else {
            builder.setResultType(1);
        }

        builder.fetch(new ImageListenerWrapper(materialMeta, info.url, new ImageListener() {
            @Override
            public void onResponse(ImageResponse response) {
                ImageLoader.this.onResponse(response, callback);
            }

            @Override
            public void onError(int code, String msg, Throwable error) {
                ImageLoader.this.notifyError(code, msg, error, callback);
            }
        }));
    }

    /**
     * A null callback means the response is dropped silently. Drawable and byte[] payloads map
     * directly, and a Bitmap payload may carry a second Bitmap in the extra field. Any other
     * payload, including null data, is reported through onError with code 0.
     */
    protected void onResponse(ImageResponse response, ImageCallback callback) {

        if (callback != null) {
            Object data = response.getData();

            int imgSize = getImageSize(response);

            if (data instanceof Drawable) {
                ImageResult result = new ImageResult((Drawable) data, imgSize);
                callback.onSuccess(response.getKey(), result);
            } else if (data instanceof byte[]) {
                ImageResult result = new ImageResult((byte[]) data, imgSize);
                callback.onSuccess(response.getKey(), result);
            } else if (data instanceof Bitmap) {
                Bitmap secondBitmap = null;
                if (response.getExtra() instanceof Bitmap) {
                    secondBitmap = (Bitmap) response.getExtra();

                }
                ImageResult result = new ImageResult((Bitmap) data, secondBitmap, imgSize);
                callback.onSuccess(response.getKey(), result);
            } else {
                callback.onError(0, "not bitmap or gif result!", null);
            }
        }
    }

    /**
     * Returns 0 when the headers are missing or the image_size entry is absent or not an Integer.
     * For example, an Integer 2048 yields 2048, but the String "2048" yields 0.
     */
    private int getImageSize(ImageResponse response) {
        Map headers = response.getHeaders();
        int imgSize = 0;
        if (headers != null) {
            Object o = headers.get("image_size");

            if (o != null && o instanceof Integer) {
                imgSize = (int) o;

            }
        }
        return imgSize;
    }

    /**
     * A null callback is ignored, as in onResponse.
     */
    protected void notifyError(int code, String msg, Throwable error, ImageCallback callback) {
        if (callback != null) {
            callback.onError(code, msg, error);
        }
    }
}
