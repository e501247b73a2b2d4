package com.weldedor.android.xmediator.core.internal;

/**
 * Single shared instance.
 */
public final class DefaultProvider extends AbstractProviderBase {
    public static final DefaultProvider INSTANCE = new DefaultProvider();
}
