/*
 * Declares a typed load result with a status code and a message.
 */
package com.bytedance.sdk.component.image;

public interface LoadResult2<T> {

T getData();

int getStatusCode();

String getMessage();

}
