/*
 * Two-outcome load callback: one method receives the loaded MAX ad, the other the request-failed
 * error for a failed load.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import org.jetbrains.annotations.NotNull;

public interface AdLoadCallback2 {
    void onAdLoaded(@NotNull MaxAd ad);

    void onLoadFailed(@NotNull AdapterLoadError.RequestFailed error);
}
