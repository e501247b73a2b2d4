/*
 * Passes show-listener callbacks from an ad network adapter to a partner registry, one event for
 * one call. Both onNetworkImpression overloads reach notifyImpression, one with null info and one
 * with the info it receives.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;

public final class ShowCallbackForwarder implements AdapterShowListener {
    public final PartnerRegistry delegate;

    public ShowCallbackForwarder(PartnerRegistry partnerRegistry) {
        this.delegate = partnerRegistry;
    }

    @Override
    public final void onClicked() {
        this.delegate.notifyClicked();
    }

    @Override
    public final void onDismissed() {
        this.delegate.notifyDismissed();
    }

    @Override
    public final void onFailedToShow(AdapterShowError adapterShowError) {
        // A null error is rejected here with NullPointerException before it is forwarded.
        adapterShowError.getClass();
        this.delegate.notifyFailedToShow(adapterShowError);
    }

    @Override
    public final void onNetworkImpression() {
        this.delegate.notifyImpression((AdapterImpressionInfo) null);
    }

    @Override
    public final void onShowed() {
        this.delegate.notifyShowed();
    }

    @Override
    public void onNetworkImpression(AdapterImpressionInfo adapterImpressionInfo) {
        adapterImpressionInfo.getClass();
        this.delegate.notifyImpression(adapterImpressionInfo);
    }
}
