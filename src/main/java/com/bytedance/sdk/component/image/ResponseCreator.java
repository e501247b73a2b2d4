/*
 * Declares a factory that turns an image source into a load result.
 */
package com.bytedance.sdk.component.image;

public interface ResponseCreator<T extends LoadResult2> {

T create(ImageSource imageSource);

}
