/*
 * Logs a message at debug level; a null message prints as null.
 */
package com.bytedance.sdk.component.utils;

import android.util.Log;

/**
 * The component library's debug log.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
