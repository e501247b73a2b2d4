/*
 * Wraps one XMediatorStateStore reference, stored as given without a null check.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ConfigHolder {
    public final XMediatorStateStore delegate;

    public ConfigHolder(XMediatorStateStore xMediatorStateStore) {
        this.delegate = xMediatorStateStore;
    }
}
