/*
 * Handles a manual ad load for one format. It logs the format and placement at info level, then
 * hands the request to a placement loader and returns that loader's suspend result.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

public final class ManualLoadObserver implements AdTypeFetcher {
    public final PlacementLoader loader;
    public final AdFormat2 adName;

    public ManualLoadObserver(PlacementLoader placementLoader, AdFormat2 adFormat2) {
        this.loader = placementLoader;
        this.adName = adFormat2;
    }

    @Override // com.weldedor.android.xmediator.core.internal.AdTypeFetcher
    public Object handleRequest(final AdLoadData loadRequest, Continuation continuation) {
        AdProviderLogger.logInfo(() -> describeManualLoad(this, loadRequest));
        // The continuation is passed through, so this call suspends or returns exactly as
        // loadPlacement does.
        return this.loader.loadPlacement(loadRequest, continuation);
    }

    @Override // com.weldedor.android.xmediator.core.internal.AdTypeFetcher
    public void onError(String str) {
        str.getClass();
    }

    public static final String describeManualLoad(ManualLoadObserver manualLoadObserver, AdLoadData loadRequest) {
        // Example: a format that prints as F and placement p give "F ad manual load - p".
        return manualLoadObserver.adName + " ad manual load - " + loadRequest.placement;
    }
}
