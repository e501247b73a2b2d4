package com.weldedor.android.xmediator.core.internal;

/**
 * Singleton idle state; also the initial state of a fullscreen ad.
 */
public final class IdleState extends BaseState implements PlacementListener {
    public static final IdleState INSTANCE = new IdleState();
}
