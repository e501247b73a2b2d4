/*
 * Declares a logging sink taking an integer level and a message.
 */
package com.bytedance.sdk.component.image;

public interface ImageLogger {

void log(int level, String message);

}
