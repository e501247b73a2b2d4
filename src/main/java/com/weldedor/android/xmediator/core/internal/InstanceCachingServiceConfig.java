/*
 * Immutable holder for one int value fixed at construction.
 */
package com.weldedor.android.xmediator.core.internal;

public final class InstanceCachingServiceConfig {

    public final int value;

    public InstanceCachingServiceConfig(int i) {
        this.value = i;
    }
}
