/*
 * Stateless shared instance implementing InitState, reached through INSTANCE.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Singleton implementation of InitState.
 */
public final class DefaultAdObserver implements InitState {
    public static final DefaultAdObserver INSTANCE = new DefaultAdObserver();
}
