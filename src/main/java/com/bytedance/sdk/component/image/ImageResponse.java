/*
 * Declares a typed response with data, replaced data, headers, key, retry count and status flags.
 */
package com.bytedance.sdk.component.image;

import java.util.Map;

public interface ImageResponse<T> {

boolean isCacheable();

String getKey();

T getData();

void setData(T data);

Map<String, String> getHeaders();

boolean isComplete();

T getPreviousData();

int getRetries();
}
