/*
 * Holds one shared instance in INSTANCE and declares no fields of its own.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Viewability result of a hidden container or a missing ad view; reuse INSTANCE.
 */
public final class IdleStateHolder extends BaseEntity {
    public static final IdleStateHolder INSTANCE = new IdleStateHolder();
}
