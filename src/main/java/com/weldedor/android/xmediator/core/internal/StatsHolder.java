/*
 * Owns one LifecycleFlowProvider, created fresh for each holder in its constructor.
 */
package com.weldedor.android.xmediator.core.internal;

public final class StatsHolder {
    public final LifecycleFlowProvider store;

    public StatsHolder() {
        LifecycleFlowProvider lifecycleFlowProvider = new LifecycleFlowProvider();
        this.store = lifecycleFlowProvider;
    }
}
