/*
 * Declares an image origin flagged as remote or local, with its URL.
 */
package com.bytedance.sdk.component.image;

public interface ImageSource {

boolean isRemote();

boolean isLocal();

String getSourceUrl();

}
