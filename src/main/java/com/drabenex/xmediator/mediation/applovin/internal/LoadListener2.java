/*
 * Receives a raw MaxAd on success, or a RequestFailed error when a load fails.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

public interface LoadListener2 {
    void onFailedToLoad(AdapterLoadError.RequestFailed requestFailed);

    void onLoaded(MaxAd maxAd);
}
