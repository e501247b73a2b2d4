/*
 * Keeps one shared context, storing the application context when there is one so that no
 * shorter-lived context is held; a null argument changes nothing.
 */
package com.bytedance.event.debug;

import android.content.Context;

/**
 * Holds the application context that EventCenter.create hands in.
 */
public class ContextHolder {

    private static volatile Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }
}
