/*
 * Loads and shows a Google app-open ad through Ad Manager requests. onLoad builds a request with
 * custom targeting, the mediation name as request agent and consent options. It then starts
 * AppOpenAd.load with an AppOpenLoadCallback2. isReady only checks whether appOpenAd is non-null,
 * and onShowed needs it set. onShowed attaches content and paid-event callbacks and then shows the
 * ad. onDestroy detaches both callbacks and drops the ad. Each callback gets its own AdapterRef,
 * strong or weak according to useHardAdapterReference.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.google.android.gms.ads.AbstractAdRequestBuilder;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.ref.WeakReference;

public final class GoogleAppOpenAdapter extends AppOpenAdapter {

    public final GoogleLoadParams params;
    public final Context context;
    public final AdapterLogger eventLog;
    /**
     * Raw WeakReference passed on to request options and context resolution.
     */
    public final WeakReference adapterRef;
    /**
     * Loaded ad; being non-null is the whole readiness test, and onDestroy resets it to null.
     */
    public AppOpenAd appOpenAd;

    public GoogleAppOpenAdapter(
            GoogleLoadParams params,
            Application context,
            AdapterLogger log,
            WeakReference ref
    ) {
        this.params = params;
        this.context = context;
        this.eventLog = log;
        this.adapterRef = ref;
    }

    @Override
    public boolean isReady() {
        final boolean isAdOnMemory = this.appOpenAd != null;
        this.eventLog.debug(() -> "Adapter isReady() called - Result: " + isAdOnMemory);
        return isAdOnMemory;
    }

    @Override
    public void onLoad() {
        this.eventLog.debug(() -> "Adapter load() called");
        // Targeting is applied first, then the request agent. The result is cast back to
        // AdManagerAdRequest.Builder because the chain returns the abstract builder type.
        final AbstractAdRequestBuilder builder = RequestBuilders.applyTargeting(
                new AdManagerAdRequest.Builder(), this.params.customTargeting)
                .setRequestAgent(this.params.mediationName);
        final AdManagerAdRequest request = AdRequestHelper.addOptions(
                (AdManagerAdRequest.Builder) builder,
                this.adapterRef,
                this.params.consent
        ).build();
        // The callback holds this adapter either strongly or weakly, depending on the configuration
        final AppOpenLoadCallback2 callback = new AppOpenLoadCallback2(
                this.params.useHardAdapterReference ?
                        new AdapterRef(null, this) :
                        new AdapterRef(new WeakReference<>(this), null),
                this.params,
                this.eventLog
        );
        // The context handed to Google is chosen by ContextResolver from the params, the weak
        // reference and the application context, not taken directly from the field.
        AppOpenAd.load(
                ContextResolver.resolve(this.params, this.adapterRef, this.context),
                this.params.adUnitId,
                request,
                callback);
    }

    @Override
    public void onShowed(Activity activity) {
        this.eventLog.debug(() -> "Adapter show() called");

        final AppOpenAd ad = this.appOpenAd;
        // With no loaded ad, showing fails at once with code 0 and the message Ad was null,
        // without touching Google.
        if (ad == null) {
            AdapterShowError.ShowFailed error = new AdapterShowError.ShowFailed(0, "Ad was null");
            AdapterShowListener showListener = getShowListener();
            if (showListener != null) {
                showListener.onFailedToShow(error);
                return;
            }
            AdapterEventsKt.logMissingListener(this.eventLog, "onFailedToShow");
            return;
        }

        // Callbacks are attached just before show, so events from this display resolve back to
        // this adapter through a fresh AdapterRef.
        ad.setFullScreenContentCallback(new AppOpenContentCallback(
                this.params.useHardAdapterReference ?
                        new AdapterRef(null, this) :
                        new AdapterRef(new WeakReference<>(this), null),
                this.params,
                this.eventLog
        ));

        // Each later step re-reads the field and is skipped if it is null.
        final AppOpenAd localAppOpen = this.appOpenAd;
        if (localAppOpen != null) {
            localAppOpen.setOnPaidEventListener(new PaidEventListener(
                    this.params.useHardAdapterReference ?
                            new AdapterRef(null, this) :
                            new AdapterRef(new WeakReference<>(this), null),
                    this.params,
                    this.eventLog
            ));
        }

        final AppOpenAd finalAd = this.appOpenAd;
        if (finalAd != null) {
            finalAd.show(activity);
        }
    }

    @Override
    public void onDestroy() {
        this.eventLog.debug(() -> "Adapter destroy() called");
        // Detaching both callbacks before dropping the ad keeps the ad from calling back into a
        // destroyed adapter.
        AppOpenAd ad = this.appOpenAd;
        if (ad != null) {
            ad.setFullScreenContentCallback(null);
        }
        AppOpenAd ad2 = this.appOpenAd;
        if (ad2 != null) {
            ad2.setOnPaidEventListener(null);
        }
        this.appOpenAd = null;
    }
}
