/*
 * Callback pair for one ad load: the loaded MaxAd on success, or a RequestFailed error otherwise.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

public interface AdLoadCallback {
    void onLoaded(@NonNull MaxAd ad);

    void onLoadFailed(@NonNull AdapterLoadError.RequestFailed error);
}
