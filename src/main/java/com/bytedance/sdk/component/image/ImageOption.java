/*
 * Declares an empty marker interface with no members.
 */
package com.bytedance.sdk.component.image;

public interface ImageOption {

}
