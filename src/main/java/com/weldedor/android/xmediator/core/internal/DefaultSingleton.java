/*
 * A stateless InitState shared as one instance through INSTANCE.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DefaultSingleton implements InitState {
    public static final DefaultSingleton INSTANCE = new DefaultSingleton();
}
