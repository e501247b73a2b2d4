/*
 * Declares an empty marker type, and responses store one taken from their request.
 */
package com.bytedance.sdk.component.image;

public interface ImageTag {
}
