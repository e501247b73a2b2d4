/*
 * Declares a generic callback receiving either a typed response or an error.
 */
package com.bytedance.sdk.component.image;

public interface ImageCallback<T> {

void onResponse(ImageResponse<T> response);

void onError(int code, String msg, Throwable throwable);

}
