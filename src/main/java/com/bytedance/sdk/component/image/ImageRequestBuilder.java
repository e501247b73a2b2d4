/*
 * Declares a fluent request builder where each setter returns the builder for chaining, while
 * into, fetch and fetchWithRetry return an image target and end the chain.
 */
package com.bytedance.sdk.component.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageRequestBuilder {

ImageRequestBuilder load(String property);

ImageRequestBuilder setFadeIn(boolean fadeIn);

ImageRequestBuilder setScaleType(ImageView.ScaleType scaleType);

ImageRequestBuilder setErrorResId(int i);

ImageRequestBuilder setPlaceholderResId(int i);

ImageRequestBuilder setTag(String tag);

ImageRequestBuilder setWidth(int i);

ImageRequestBuilder setHeight(int i);

ImageTarget into(ImageView imageView);

ImageTarget fetch(ImageCallback callback);

/**
 * Takes a retry count alongside the callback, and the response type exposes a matching retry
 * count.
 */
ImageTarget fetchWithRetry(ImageCallback callback, int retries);

ImageRequestBuilder setListener(ImageListener listener);

ImageRequestBuilder setPriority(int priority);

ImageRequestBuilder setBitmapConfig(Bitmap.Config config);

ImageRequestBuilder addTransformation(BitmapTransformation bitmapTransformation);
}
