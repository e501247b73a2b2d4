/*
 * Single shared ActiveState instance that adds no behaviour of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DefaultActiveState extends ActiveState {
    public static final DefaultActiveState INSTANCE = new DefaultActiveState();
}
