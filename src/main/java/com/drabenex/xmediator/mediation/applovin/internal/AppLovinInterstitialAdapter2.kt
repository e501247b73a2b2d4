/*
 * Interstitial adapter for AppLovin zones, where the shared zoneRegistry keeps, per zoneId, a
 * loading flag and a queue of ads. onLoad claims a zone by setting its loading flag; only the
 * instance that claims it asks the SDK for an ad, and any other instance for the same zone fails
 * with ALREADY_LOADED. onShowed takes the oldest queued ad and shows it, and showing or onDestroy
 * releases the claim only if this instance holds it. Every registry access is synchronized on
 * zoneRegistry. isReady, onShowed and onDestroy use !! on the zone entry, so onLoad must have run
 * for that zone first.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.app.Application
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.LinkedList

internal class AppLovinInterstitialAdapter2(
    private val context: Application,
    val zone: ZoneConfig,
) : InterstitialAdapter() {
    companion object {
        // Load state and preloaded ads per zone, shared by all instances
        val zoneRegistry = DataStore2()
    }

    /**
     * True only while this instance holds the zone's loading flag, so it never clears a claim set
     * by another instance.
     */
    private var wasAdded = false

    override fun isReady(): Boolean {
        return synchronized(zoneRegistry) {
            // Throws NullPointerException if no onLoad has yet created an entry for this zone.
            zoneRegistry.entries[zone.zoneId]!!.queue.isNotEmpty()
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.APPLOVIN_TAG) { "onDestroy zoneId: ${zone.zoneId} wasAdded: $wasAdded" }
        // Releases the claim only when this instance made it.
        if (wasAdded) {
            synchronized(zoneRegistry) {
                zoneRegistry.entries[zone.zoneId]!!.loading = false
            }
        }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.APPLOVIN_TAG) { "onLoaded zoneId: ${zone.zoneId}" }
        val added = synchronized(zoneRegistry) {
            // The first load for a zone creates its entry with an empty queue.
            val zoneData = zoneRegistry.entries.getOrPut(zone.zoneId) { ZoneState(LinkedList()) }
            // The check and the set happen under one lock, so two adapters cannot both claim the
            // zone.
            if (!zoneData.loading) {
                zoneData.loading = true
                true
            } else false
        }
        wasAdded = added

        if (added) {
            XMediatorLogger.debug(Category.APPLOVIN_TAG) { "zoneId: ${zone.zoneId} was added" }
            requestNextAd()
        } else {
            XMediatorLogger.debug(Category.APPLOVIN_TAG) { "zoneId: ${zone.zoneId} already loaded" }
            // A second adapter for a claimed zone fails at once and keeps wasAdded false.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.APPLOVIN_TAG) { "onShowed zoneId: ${zone.zoneId}" }
        synchronized(zoneRegistry) {
            // poll removes the oldest ad, or returns null on an empty queue, which leads to
            // ShowFailed with NO_LONGER_AVAILABLE.
            zoneRegistry.entries[zone.zoneId]!!.queue.poll()
        }?.also { nextAd ->
            showAd(nextAd)
        } ?: run {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "NO_LONGER_AVAILABLE"))
            XMediatorLogger.debug(Category.APPLOVIN_TAG) { "ShowFailed zoneId: ${zone.zoneId} NO_LONGER_AVAILABLE" }
        }
    }

    private fun requestNextAd() {
        // An ad already in the queue is reported as loaded without a new SDK request.
        val hasAd = synchronized(zoneRegistry) {
            zoneRegistry.entries[zone.zoneId]!!.queue.isNotEmpty()
        }

        if (hasAd) {
            loadListener?.onLoaded()
            XMediatorLogger.debug(Category.APPLOVIN_TAG) { "preloadedAds hasAd for zoneId: ${zone.zoneId}" }
        } else {
            val appLovingSdk = AppLovinSdk.getInstance(context)

            // The listener gets this adapter so it can report back to it.
            val applovinAdLoadListener = InterstitialLoadListener(this)

            val adsService = appLovingSdk.adService
            adsService.loadNextAdForZoneId(zone.zoneId, applovinAdLoadListener)
            XMediatorLogger.debug(Category.APPLOVIN_TAG) { "loadNextAdForZoneId: ${zone.zoneId}" }
        }
    }

    private fun showAd(adLoaded: AppLovinAd) {
        XMediatorLogger.debug(Category.APPLOVIN_TAG) {
            "showAndRender zoneId: ${adLoaded.zoneId} type: ${adLoaded.type}"
        }

        // One listener object receives both display and click callbacks.
        val applovinAdDisplayListener = AdDisplayListener(this)
        val applovinInterstitialAd = AppLovinInterstitialAd.create()
        applovinInterstitialAd.setAdDisplayListener(applovinAdDisplayListener)
        applovinInterstitialAd.setAdClickListener(applovinAdDisplayListener)
        applovinInterstitialAd.showAndRender(adLoaded)

        XMediatorLogger.debug(Category.APPLOVIN_TAG) { "Early release of zoneId ${zone.zoneId}" }
        // The claim is released right after showAndRender is called, so another adapter can load
        // for this zone while the ad is on screen.
        if (wasAdded) {
            synchronized(zoneRegistry) {
                zoneRegistry.entries[zone.zoneId]!!.loading = false
            }
        }
        // Reset so a later onDestroy does not release the zone again.
        wasAdded = false
    }
}
