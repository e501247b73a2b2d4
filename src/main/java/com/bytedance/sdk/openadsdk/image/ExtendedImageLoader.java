/*
 * Subclass whose response hook delegates straight to the base handling, so loading behaves exactly
 * as in ImageLoader.
 */
package com.bytedance.sdk.openadsdk.image;

import com.bytedance.sdk.component.image.ImageResponse;

public class ExtendedImageLoader extends ImageLoader {

    @Override
    protected void onResponse(ImageResponse response, ImageCallback callback) {
        super.onResponse(response, callback);
    }
}
