/*
 * Offers one shared instance of the InitState type that has no state.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DefaultInstanceImpl implements InitState {
    public static final DefaultInstanceImpl INSTANCE = new DefaultInstanceImpl();
}
