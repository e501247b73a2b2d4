/*
 * Declares a single source for the current InternalLoadResult configuration.
 */
package com.weldedor.android.xmediator.core.internal;

public interface ConfigProvider {
    InternalLoadResult getConfig();
}
