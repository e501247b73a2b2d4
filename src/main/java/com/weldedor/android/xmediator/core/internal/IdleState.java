package com.weldedor.android.xmediator.core.internal;

/**
 * Singleton idle state.
 */
public final class IdleState extends BaseState {
    public static final IdleState INSTANCE = new IdleState();
}
