/*
 * Holds one eagerly created DefaultInstance, built at class initialization and shared.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Shared singleton instance.
 */
public final class DefaultInstance extends AbstractProviderBase {

    public static final DefaultInstance instance = new DefaultInstance();

}
