/*
 * Stateless singleton of AbstractProviderBase that adds no members of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class EmptyProvider extends AbstractProviderBase {
    public static final EmptyProvider INSTANCE = new EmptyProvider();
}
