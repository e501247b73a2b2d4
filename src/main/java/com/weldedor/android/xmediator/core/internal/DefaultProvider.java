/*
 * One shared DefaultProvider object; the static fields INSTANCE and instance hold the same
 * reference.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DefaultProvider extends AbstractProviderBase implements PlacementListener {
    public static final DefaultProvider INSTANCE = new DefaultProvider();
    public static final DefaultProvider instance = INSTANCE;
}
