/*
 * Single shared NoOpHolder object with no fields or methods of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NoOpHolder {
    public static final NoOpHolder INSTANCE = new NoOpHolder();
}
