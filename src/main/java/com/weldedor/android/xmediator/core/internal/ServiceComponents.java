/*
 * Builds a BidRequestHandler and a ServerBidParamsLoader at construction from shared dependencies,
 * and keeps them alongside the app id and SDK version.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import com.weldedor.android.xmediator.core.domain.context.ActivityProvider;

public final class ServiceComponents {
    public final String appId;
    public final String sdkVersion;
    public final BidRequestHandler loaderFactory;
    public final ServerBidParamsLoader displayManager;

    public ServiceComponents(String appId, BidderNetworkLoader bidderNetworkLoader,
            BidderNetworkResolver bidderNetworkResolver, AdapterRegistry adapterRegistry,
            ConsentSnapshotProvider consentSnapshotProvider, UptimeClock uptimeClock, Application application,
            String sdkVersion, ActivityProvider activityProvider) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        // Both objects receive the same adapter registry, uptime clock, application, SDK version
        // and activity provider. Only the handler gets the app id, network loader and consent
        // provider, and only the loader gets the network resolver.
        loaderFactory = new BidRequestHandler(appId, adapterRegistry, bidderNetworkLoader, consentSnapshotProvider,
                uptimeClock, application, sdkVersion, activityProvider);
        displayManager = new ServerBidParamsLoader(adapterRegistry, uptimeClock, application, sdkVersion,
                bidderNetworkResolver, activityProvider);
    }
}
