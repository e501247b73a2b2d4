/*
 * Relays the full-screen lifecycle of a shown rewarded ad, covering click, dismiss, show failure,
 * impression and shown, to the show listener of the adapter resolved from adapters.
 * GoogleRewardedAdapter sets it on the RewardedAd just before calling show. Each handler resolves
 * the adapter first and stops if the result is null, then writes one log line and calls the
 * matching listener method, or logs that no listener is set. Reward delivery is not handled here;
 * it travels through the OnUserEarnedRewardListener passed to show.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Same forwarding as the interstitial callback, for the rewarded adapters (GoogleRewardedAdapter2,
 * GoogleRewardedAdapter), treated as InterstitialAdapters.
 */
public final class RewardedShowCallback2 extends FullScreenContentCallback {

    /**
     * Looked up on every event; GoogleRewardedAdapter builds it as AdapterRef(null, this).
     */
    public final AdapterRef adapters;
    public final AdapterLogger dispatcher;
    /**
     * Load parameters; only useImpressionEcpm is read, when an impression is reported.
     */
    public final GoogleLoadParams logger;

    /**
     * The GoogleLoadParams argument comes before the AdapterLogger even though the fields are
     * declared the other way round.
     */
    public RewardedShowCallback2(
            AdapterRef adapters,
            GoogleLoadParams logger,
            AdapterLogger dispatcher
    ) {
        this.adapters = adapters;
        this.dispatcher = dispatcher;
        this.logger = logger;
    }

    @Override
    public final void onAdClicked() {
        // A null adapter from the resolver ends the event before any log line or listener call in
        // this class.
        final InterstitialAdapter adapter = (InterstitialAdapter) AdapterResolver.resolve(adapters, dispatcher, "onAdClicked");
        if (adapter == null) {
            return;
        }
        dispatcher.debug(() -> clickedEventName());
        AdapterShowListener listener = adapter.getShowListener();
        if (listener != null) {
            listener.onClicked();
            return;
        }
        AdapterEventsKt.logMissingListener(dispatcher, "onClicked");
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        final InterstitialAdapter adapter = (InterstitialAdapter) AdapterResolver.resolve(adapters, dispatcher, "onAdDismissedFullScreenContent");
        if (adapter == null) {
            return;
        }
        // Dismissal is forwarded as is; nothing here clears the ad, which is left to the adapter's
        // onDestroy.
        dispatcher.debug(() -> dismissedEventName());
        AdapterShowListener listener = adapter.getShowListener();
        if (listener != null) {
            listener.onDismissed();
            return;
        }
        AdapterEventsKt.logMissingListener(dispatcher, "onDismissed");
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        final InterstitialAdapter adapter = (InterstitialAdapter) AdapterResolver.resolve(adapters, dispatcher, "onAdFailedToShowFullScreenContent");
        if (adapter == null) {
            return;
        }
        dispatcher.error(() -> describeError(error));
        // Keeps only the numeric SDK code, leaving the second argument null; the readable
        // description is written only to the error log above.
        AdapterShowError.ShowFailed adError =
                new AdapterShowError.ShowFailed(Integer.valueOf(error.getCode()), null);
        AdapterShowListener listener = adapter.getShowListener();
        if (listener != null) {
            listener.onFailedToShow(adError);
            return;
        }
        AdapterEventsKt.logMissingListener(dispatcher, "onFailedToShow");
    }

    @Override
    public final void onAdImpression() {
        final InterstitialAdapter adapter = (InterstitialAdapter) AdapterResolver.resolve(adapters, dispatcher, "onAdImpression");
        if (adapter == null) {
            return;
        }
        dispatcher.debug(() -> impressionEventName());
        // The impression skips the show listener and is routed through notifyNetworkImpression
        // together with the eCPM flag from the load parameters.
        AdapterEventsKt.notifyNetworkImpression(adapter, dispatcher, logger.useImpressionEcpm);
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        final InterstitialAdapter adapter = (InterstitialAdapter) AdapterResolver.resolve(adapters, dispatcher, "onAdShowedFullScreenContent");
        if (adapter == null) {
            return;
        }
        dispatcher.debug(() -> shownEventName());
        AdapterShowListener listener = adapter.getShowListener();
        if (listener != null) {
            listener.onShowed();
            return;
        }
        AdapterEventsKt.logMissingListener(dispatcher, "onShowed");
    }

    /**
     * Delegates to describeShowFailure and runs inside the lambda handed to error, so formatting
     * is left to the logger.
     */
    public static final String describeError(AdError error) {
        return AdapterEventsKt.describeShowFailure(error);
    }

    /**
     * Constant log texts matching the SDK callback names, returned through the lambdas passed to
     * debug.
     */
    public static final String clickedEventName() {
        return "onAdClicked";
    }

    public static final String dismissedEventName() {
        return "onAdDismissedFullScreenContent";
    }

    public static final String impressionEventName() {
        return "onAdImpression";
    }

    public static final String shownEventName() {
        return "onAdShowedFullScreenContent";
    }
}
