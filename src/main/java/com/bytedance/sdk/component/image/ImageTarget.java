/*
 * Declares a target reporting its width, height and image URL.
 */
package com.bytedance.sdk.component.image;

public interface ImageTarget {

int getWidth();

int getHeight();

String getUrl();

}
