/*
 * Builds a ClientInfo from an app's client version and adapter versions; null input throws.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class ProfileMapper {
    public static final ClientInfo toSnapshot(AppDetails appDetails) {
        appDetails.getClass();
        return new ClientInfo(appDetails.getClientVersion(), appDetails.getAdapterVersions());
    }
}
