/*
 * Connects one LevelPlay interstitial placement to the mediation adapter contract, choosing once,
 * at construction, between pulling an ad from a shared pool and creating its own ad. Load and show
 * requests go either to a pooled ad or to a private ad. LevelPlay callbacks come back through the
 * inner Listener, or through the adapter's own overrides, into shared handle* methods. Those
 * methods turn SDK events into loadListener and showListener calls and keep the auction ID and any
 * pending load-info update. onLoad must come before show, because show needs a monitor and an ad,
 * and onDestroy undoes whatever onLoad attached.
 */
package com.drabenex.xmediator.mediation.levelplay.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.LevelPlayToggles
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.debugCategory
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdKey
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdOwner
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdPool
import com.drabenex.xmediator.mediation.levelplay.pool.PooledInterstitialAd
import com.drabenex.xmediator.mediation.levelplay.toAdapterExpirationInfo
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

/**
 * [LevelPlayInterstitialAdapter] implements [InterstitialAdapter], [ShowableFromAdSpace],
 * [AdapterLoadInfoProvider], and [Expirable].
 *
 * Two load strategies, selected by [LevelPlayToggles.adReuseEnabled]:
 *
 * 1. **Pooled** — acquire a [PooledInterstitialAd] from
 *    [LevelPlayAdPool.acquireInterstitial]. A ready ad with known ad info is
 *    reported as loaded right away. [onDestroy] releases it back to the pool.
 *
 * 2. **Direct** (flag off) — create a one-shot [LevelPlayInterstitialAd], wrap
 *    its listener with an [AdQualityAdMonitor], call [onLoad]/[onShowed], and
 *    detach the listeners in [onDestroy].
 *
 * Blocked ads reported by the monitor are forwarded to [expirationListener].
 * When the global [LevelPlay] impression listener is used, impressions are
 * matched to this adapter by ad format and the auction ID of the loaded ad.
 */
class LevelPlayInterstitialAdapter(private val loadParams: LevelPlayLoadParams) :
    InterstitialAdapter(),
    ShowableFromAdSpace,
    AdapterLoadInfoProvider,
    Expirable,
    LevelPlayAdOwner {

    /**
     * Read once per adapter, so the constructor, isReady, onLoad, internalShow and onDestroy all
     * branch on the same value even if the toggle changes later.
     */
    private val isReuseEnabled = LevelPlayToggles.adReuseEnabled

    /**
     * Pool lookup key built from the ad unit ID and the price floor, which may be null. It is
     * passed unchanged to both acquire and release so they refer to the same pool entry.
     */
    private val poolKey = LevelPlayAdKey(loadParams.adUnitId, loadParams.priceFloor)

    /**
     * Has no backing field. Reads and writes go to the delegate of replayOnceExpirationListener,
     * so a blocked-ad event reaches whichever listener is set when the event fires.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.delegate
        set(value) { replayOnceExpirationListener.delegate = value }

    /**
     * Every blocked-ad notification goes through this object, never straight to
     * expirationListener.
     */
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()

    private val listener = Listener()

    /**
     * Set on a valid load and on every info change, and compared with incoming impressions when
     * the global impression listener is used; stays null until the first valid load or info
     * change.
     */
    private var auctionId: String? = null
    /**
     * Non-null only in reuse mode, between a successful acquire and onDestroy.
     */
    private var pooledAd: PooledInterstitialAd? = null
    /**
     * Both direct fields are assigned only in init: non-null in direct mode and null in reuse
     * mode, so the null checks elsewhere choose the mode.
     */
    private val directInterstitial: LevelPlayInterstitialAd?
    private val directMonitor: AdQualityAdMonitor?

    private var loadInfoUpdate: MediationAdapterProperty<AdapterLoadInfo> =
        MediationAdapterProperty.Unchanged

    /**
     * Direct mode builds its ad and monitor here, once per adapter. Reuse mode does neither here
     * and sets APS data later, in loadWithReuse.
     */
    init {
        if (!isReuseEnabled) {
            // Runs before the ad object is created, so APS data for this slot is already set when
            // the ad is built and loaded.
            LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
            val ad = LevelPlayInterstitialAd(loadParams.adUnitId, buildConfig())
            directInterstitial = ad
            // The monitor is bound to this specific ad object and is used later by internalShow
            // through canShow.
            directMonitor = AdQualityServiceProvider.service.monitor(ad.toAdQualityAdInfo())
        } else {
            directInterstitial = null
            directMonitor = null
        }
    }

    /**
     * Returns false before a pooled ad is acquired, after onDestroy in reuse mode, and whenever
     * the underlying ad reports not ready.
     */
    override fun isReady(): Boolean =
        if (isReuseEnabled) pooledAd?.interstitial?.isAdReady() ?: false
        else directInterstitial?.isAdReady() ?: false

    override fun onLoad() {
        XMediatorLogger.info(debugCategory) { "~Interstitial ${hashCode()} called onLoad with params: $loadParams (reuse=$isReuseEnabled)" }

        if (!isReuseEnabled) {
            loadDirect()
        } else {
            loadWithReuse()
        }
    }

    /**
     * The early returns apply only when the direct fields are null, which init allows only in
     * reuse mode. Listeners are attached before loadAd so that no load callback arrives without a
     * receiver.
     */
    private fun loadDirect() {
        val ad = directInterstitial ?: return
        val monitor = directMonitor ?: return
        // Listener is given both as the ad listener and as the monitor listener. The wrapper that
        // comes back is what the ad sees, and it is kept so onDestroy can drop it.
        wrappedListener = monitor.start(listener, listener) as LevelPlayInterstitialAdListener
        ad.setListener(wrappedListener)
        setImpressionDataListener(ad)
        ad.loadAd()
    }

    private fun loadWithReuse() {
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)

        // Passes this adapter as the owner. Its overriding callbacks, such as onAdLoaded, lead to
        // the same handle* methods as Listener.
        when (val result = LevelPlayAdPool.acquireInterstitial(poolKey, this)) {
            is Either.Error -> {
                XMediatorLogger.warning(Category.levelPlay) { "~Interstitial acquire failed: ${result.error}" }
                // The pool's error is passed to the load listener unchanged, and pooledAd stays
                // null, so a later show reports ad_not_available.
                loadListener?.onFailedToLoad(result.error)
            }

            is Either.Success -> {
                val ad = result.value
                pooledAd = ad
                val adReady = ad.interstitial.isAdReady()
                val lastAdInfo = ad.lastAdInfo
                // Both conditions are required. For example, a ready ad whose lastAdInfo is null
                // is not reported as loaded; it is loaded again.
                if (adReady && lastAdInfo != null) {
                    XMediatorLogger.info(Category.levelPlay) { "~Interstitial served from warm pool: $lastAdInfo" }
                    // Called synchronously, so loadListener.onLoaded fires before onLoad returns.
                    handleLoaded(lastAdInfo)
                } else {
                    // The result arrives later through the SDK callbacks instead of from this
                    // method.
                    ad.interstitial.loadAd()
                }
            }
        }
    }

    override fun onShowed(activity: Activity, adSpace: String?) {
        internalShow(activity, adSpace)
    }

    override fun onShowed(activity: Activity) {
        internalShow(activity)
    }

    /**
     * With a null priceFloor the builder is left without a bid floor.
     */
    private fun buildConfig(): LevelPlayInterstitialAd.Config =
        LevelPlayInterstitialAd.Config.Builder().apply {
            loadParams.priceFloor?.also {
                setBidFloor(it)
            }
        }.build()

    /**
     * Per-ad mode registers a listener on this ad only. Otherwise Listener joins the process-wide
     * LevelPlay listener and has to filter by itself.
     */
    private fun setImpressionDataListener(interstitial: LevelPlayInterstitialAd) {
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            impressionDataListener = ImpressionDataListener()
            interstitial.setImpressionDataListener(impressionDataListener)
        } else {
            LevelPlay.addImpressionDataListener(listener)
        }
    }

    /**
     * The single-argument onShowed passes no ad space, so adSpace is null.
     */
    private fun internalShow(activity: Activity, adSpace: String? = null) {
        val monitor = if (isReuseEnabled) pooledAd?.monitor else directMonitor
        val interstitial = if (isReuseEnabled) pooledAd?.interstitial else directInterstitial

        // Three outcomes: show through the SDK, fail as Blocked when the monitor refuses, or fail
        // as ad_not_available when either object is missing.
        if (monitor != null && interstitial != null) {
            if (monitor.canShow()) {
                interstitial.showAd(activity, adSpace)
            } else {
                showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
            }
        } else {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "ad_not_available"))
        }
    }

    /**
     * Undoes onLoad for the active mode. Reuse mode releases the ad by key and owner and clears
     * the reference, so isReady returns false afterwards. Direct mode detaches the impression
     * listener from wherever the same toggle registered it, then detaches the ad listener.
     */
    override fun onDestroy() {
        if (isReuseEnabled) {
            LevelPlayAdPool.releaseInterstitial(poolKey, this)
            pooledAd = null
        } else {
            val ad = directInterstitial
            if (LevelPlayToggles.useAdFormatImpressionCallback) {
                impressionDataListener = null
                ad?.setImpressionDataListener(null)
            } else {
                LevelPlay.removeImpressionDataListener(listener)
            }
            ad?.setListener(null)
            wrappedListener = null
        }
    }

    /**
     * Read-and-reset: the first read after onAdInfoChanged returns Updated, and each read after
     * that returns Unchanged until the next info change.
     */
    override val updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo> get() {
        val property = loadInfoUpdate
        loadInfoUpdate = MediationAdapterProperty.Unchanged
        return property
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        handleLoaded(adInfo)
    }

    /**
     * An invalid ad fails the load with adapter code 100301 and reason invalid_ad, and leaves
     * auctionId untouched.
     */
    private fun handleLoaded(adInfo: LevelPlayAdInfo) {
        if (adInfo.isInvalid()) {
            XMediatorLogger.error(Category.levelPlay) { "~Interstitial onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    adapterCode = 100301,
                    reason = "invalid_ad"
                )
            )
        } else {
            // Stored before onLoaded is called, so impressions that come after the load can be
            // matched against it.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoaded: $adInfo" }
            // The reported sub-network is the ad network that served the ad, and the extras are
            // built from its eCPM.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.getEcpm().toExtrasMap()
                )
            )
        }
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        handleLoadFailed(error)
    }

    /**
     * The SDK's own error code and message are carried into RequestFailed as they are.
     */
    private fun handleLoadFailed(error: LevelPlayAdError) {
        XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoadFailed: $error" }
        loadListener?.onFailedToLoad(
            AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage)
        )
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        handleDisplayed(adInfo)
    }

    /**
     * Display, click and close map one-to-one to onShowed, onClicked and onDismissed on the show
     * listener.
     */
    private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdDisplayed: $adInfo" }
        showListener?.onShowed()
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        handleClicked(adInfo)
    }

    private fun handleClicked(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClicked: $adInfo" }
        showListener?.onClicked()
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        handleClosed(adInfo)
    }

    private fun handleClosed(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClosed: $adInfo" }
        showListener?.onDismissed()
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        handleDisplayFailed(error, adInfo)
    }

    /**
     * The SDK error code becomes adapterCode and its message becomes errorName.
     */
    private fun handleDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        XMediatorLogger.warning(Category.levelPlay) { "~Interstitial onAdDisplayFailed: $error - $adInfo" }
        showListener?.onFailedToShow(
            AdapterShowError.ShowFailed(
                adapterCode = error.errorCode,
                errorName = error.errorMessage
            )
        )
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        handleInfoChanged(adInfo)
    }

    /**
     * Does not notify loadListener. The new info waits in loadInfoUpdate until updatedLoadInfo is
     * read, and auctionId moves to the new auction so later impressions still match.
     */
    private fun handleInfoChanged(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdInfoChanged: $adInfo" }
        loadInfoUpdate = MediationAdapterProperty.Updated(
            value = AdapterLoadInfo(
                subNetwork = adInfo.adNetwork,
                extras = adInfo.getEcpm().toExtrasMap()
            )
        )
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        handleImpressionSuccess(impressionData)
    }

    /**
     * Kept as a field so onDestroy can clear it together with the registration on the ad.
     */
    private var impressionDataListener: LevelPlayImpressionDataListener? = null

    /**
     * The impression data is converted and passed on as a network impression of the current show.
     */
    private fun handleImpressionSuccess(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        handleAdBlocked(ad, blockedInfo)
    }

    /**
     * A blocked ad is reported as an expiration, not as a show failure, through the replay
     * wrapper's delegate.
     */
    private fun handleAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
        replayOnceExpirationListener.onExpired(blockedInfo.toAdapterExpirationInfo())
    }

    /**
     * Holds the monitor's wrapper from loadDirect; it is set to null in onDestroy.
     */
    private var wrappedListener: LevelPlayInterstitialAdListener? = null

    /**
     * One object acts as ad listener, global impression listener and ad-quality monitor listener,
     * and each role leads to the shared handle* methods.
     */
    private inner class Listener : LevelPlayInterstitialAdListener, LevelPlayImpressionDataListener, AdQualityAdMonitorListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            handleLoaded(adInfo)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            handleLoadFailed(error)
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            handleDisplayed(adInfo)
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            handleClicked(adInfo)
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            handleClosed(adInfo)
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            handleDisplayFailed(error, adInfo)
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            handleInfoChanged(adInfo)
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // The global listener receives impressions from every ad. For example, with auctionId
            // A1, an interstitial impression for auction B2, or a rewarded one for A1, is ignored.
            if (impressionData.adFormat == "interstitial" &&
                impressionData.auctionId == auctionId
            ) {
                handleImpressionSuccess(impressionData)
            }
        }

        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
            handleAdBlocked(ad, blockedInfo)
        }
    }

    /**
     * Registered on a single ad only, so it forwards impressions without filtering.
     */
    private inner class ImpressionDataListener: LevelPlayImpressionDataListener {
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            handleImpressionSuccess(impressionData)
        }
    }

    /**
     * Tags the ad for the ad-quality service with the configured ad unit, the interstitial type
     * and LevelPlay mediation.
     */
    private fun LevelPlayInterstitialAd.toAdQualityAdInfo(): AdQualityAdInfo =
        AdQualityAdInfo(this, loadParams.adUnitId, AdType.INTERSTITIAL, AdQualityMediation.LEVELPLAY)
}
