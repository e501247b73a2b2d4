/*
 * Adapts a LevelPlay rewarded ad to the mediation RewardedAdapter contract, in one of two modes
 * fixed when the adapter is built. With reuse off, the constructor creates its own
 * LevelPlayRewardedAd and AdQuality monitor, and onLoad attaches listeners and loads that ad. With
 * reuse on, onLoad borrows an ad from LevelPlayAdPool under an (adUnitId, priceFloor) key, and
 * onDestroy gives it back. LevelPlay and AdQuality callbacks reach either the inner Listener or
 * the owner methods on the adapter itself, and both end in the same private handle methods. Those
 * methods turn the callbacks into load, show, reward, impression and expiration events.
 */
package com.drabenex.xmediator.mediation.levelplay.rewarded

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
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.LevelPlayToggles
import com.drabenex.xmediator.mediation.levelplay.debugCategory
import com.drabenex.xmediator.mediation.levelplay.getEcpm
import com.drabenex.xmediator.mediation.levelplay.isInvalid
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterExpirationInfo
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdKey
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayAdPool
import com.drabenex.xmediator.mediation.levelplay.pool.LevelPlayRewardedAdOwner
import com.drabenex.xmediator.mediation.levelplay.pool.PooledRewardedAd
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.ReplayOnceExpirationListener
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

/**
 * Rewarded adapter for the LevelPlay mediation network.
 */
internal class LevelPlayRewardedAdapter(
    private val loadParams: LevelPlayLoadParams,
) :
    RewardedAdapter(),
    ShowableFromAdSpace,
    AdapterLoadInfoProvider,
    Expirable,
    LevelPlayRewardedAdOwner {

    // Reuse disabled: the adapter owns its ad directly.
    private val directRewarded: LevelPlayRewardedAd?
    private val directMonitor: AdQualityAdMonitor?

    // Reuse enabled: ad borrowed from the shared (adUnitId, priceFloor) pool slot.
    private var pooledAd: PooledRewardedAd? = null

    /**
     * Read once per adapter, so a later toggle change does not move an existing adapter between
     * the direct and pooled paths. Every method below that branches by mode tests this field.
     */
    private val isReuseEnabled: Boolean = LevelPlayToggles.adReuseEnabled
    /**
     * Adapters with the same ad unit and price floor map to the same pool slot. A unit with floor
     * 1.5 and the same unit with no floor are different keys.
     */
    private val poolKey = LevelPlayAdKey(loadParams.adUnitId, loadParams.priceFloor)

    /**
     * Set from the ad info on load and on info changes. The global impression listener uses it to
     * keep only impressions from this adapter's auction.
     */
    private var auctionId: String? = null
    /**
     * Holds the object returned by the AdQuality monitor, which is installed as the ad's listener.
     * Only the direct path sets it, and onDestroy drops it.
     */
    private var wrappedListener: LevelPlayRewardedAdListener? = null
    /**
     * Holds the per-ad impression listener, which onDestroy clears. It stays null when the global
     * LevelPlay impression listener is used instead.
     */
    private var impressionDataListener: LevelPlayImpressionDataListener? = null

    /**
     * Expiration events, including AdQuality blocks, go through this wrapper rather than straight
     * to the host's listener. The public expirationListener property only reads and swaps the
     * wrapper's delegate.
     */
    private val replayOnceExpirationListener = ReplayOnceExpirationListener()
    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpirationListener.delegate
        set(value) {
            replayOnceExpirationListener.delegate = value
        }

    /**
     * Pending load-info change reported through updatedLoadInfo. handleInfoChanged writes it, and
     * each read resets it.
     */
    private var loadInfoUpdate: MediationAdapterProperty<AdapterLoadInfo> = MediationAdapterProperty.Unchanged

    /**
     * One object that serves as ad listener, global impression listener and AdQuality monitor
     * listener on the direct path.
     */
    private val listener: Listener = Listener()

    init {
        if (isReuseEnabled) {
            // The ad is acquired from the pool on load.
            directRewarded = null
            directMonitor = null
        } else {
            // On the direct path, APS network data is set before the ad object is created. The
            // pooled path does the same step in loadWithReuse, before acquiring.
            LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
            val rewardedAd = LevelPlayRewardedAd(loadParams.adUnitId, buildConfig())
            directRewarded = rewardedAd
            // The monitor is built for this specific ad object, and loadDirect later gets the
            // listener to install from it.
            directMonitor = AdQualityServiceProvider.service.monitor(rewardedAd.toAdQualityAdInfo())
        }
    }

    override fun isReady(): Boolean {
        return if (isReuseEnabled) {
            // Without a pooled ad (before load, after a failed acquire, or after onDestroy), this
            // returns false rather than failing.
            pooledAd?.rewarded?.isAdReady() == true
        } else {
            directRewarded?.isAdReady() == true
        }
    }

    override fun onLoad() {
        XMediatorLogger.info(debugCategory) { "#Rewarded ${hashCode()} called onLoad with params: $loadParams (reuse=$isReuseEnabled)" }
        if (isReuseEnabled) {
            loadWithReuse()
        } else {
            loadDirect()
        }
    }

    private fun loadDirect() {
        // Init sets both fields on the direct path, so these early returns only satisfy the
        // nullable types.
        val rewarded = directRewarded ?: return
        val monitor = directMonitor ?: return
        // The monitor receives Listener as both its event listener and its block listener. The ad
        // is then given the object the monitor returns, not Listener itself, and the cast requires
        // that object to be a LevelPlayRewardedAdListener.
        wrappedListener = monitor.start(listener, listener) as LevelPlayRewardedAdListener
        rewarded.setListener(wrappedListener)
        // Registers for impressions either per ad or globally, depending on the toggle. onDestroy
        // removes the same kind of registration.
        rewarded.setImpressionDataListener()
        rewarded.loadAd()
    }

    private fun loadWithReuse() {
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        // Passing this adapter as owner ties the pool entry to it. releaseRewarded in onDestroy
        // uses the same key and owner.
        val acquired = LevelPlayAdPool.acquireRewarded(poolKey, this)
        val pooled = when (acquired) {
            is Either.Error -> {
                XMediatorLogger.warning(Category.levelPlay) { "#Rewarded acquire failed: ${acquired.error}" }
                // Acquire errors are cast to AdapterLoadError and reported as a load failure.
                // pooledAd stays null, so isReady returns false and show fails with
                // ad_not_available.
                loadListener?.onFailedToLoad(acquired.error as AdapterLoadError)
                return
            }
            is Either.Success -> acquired.value
        }
        pooledAd = pooled

        // Ad already loaded in the pool: report it as loaded without calling loadAd again.
        val warmAdInfo = pooled.lastAdInfo
        // Both checks are needed: readiness alone gives no ad info for handleLoaded, and stored
        // info alone does not mean the ad is ready. On a warm hit, onLoaded is reported
        // synchronously, inside onLoad.
        if (pooled.rewarded.isAdReady() && warmAdInfo != null) {
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded served from warm pool: $warmAdInfo" }
            handleLoaded(warmAdInfo)
        } else {
            // The outcome of this load is not reported here; it arrives later through the handler
            // methods.
            pooled.rewarded.loadAd()
        }
    }

    override fun onShowed(activity: Activity) {
        internalShow(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String?) {
        internalShow(activity, adSpace)
    }

    private fun internalShow(activity: Activity, adSpace: String? = null) {
        // Monitor and ad are taken from the same source for each mode, so a pooled ad is always
        // checked by its own pooled monitor.
        val monitor = if (isReuseEnabled) pooledAd?.monitor else directMonitor
        val rewarded = if (isReuseEnabled) pooledAd?.rewarded else directRewarded
        if (monitor != null && rewarded != null) {
            // AdQuality can veto an ad that has loaded. That veto is reported as Blocked, which
            // differs from the ShowFailed used when no ad exists.
            if (monitor.canShow()) {
                rewarded.showAd(activity, adSpace)
            } else {
                showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
            }
        } else {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "ad_not_available"))
        }
    }

    override fun onDestroy() {
        if (isReuseEnabled) {
            // The pooled ad is handed back instead of having its listeners removed here. Clearing
            // the reference makes later isReady and show calls act as if nothing had loaded.
            LevelPlayAdPool.releaseRewarded(poolKey, this)
            pooledAd = null
            return
        }
        val rewarded = directRewarded
        // Mirrors setImpressionDataListener: the registration kind the toggle selects now is the
        // one that gets removed.
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            impressionDataListener = null
            rewarded?.setImpressionDataListener(null)
        } else {
            LevelPlay.removeImpressionDataListener(listener)
        }
        // Clears the ad's listener so its callbacks no longer reach this adapter's handlers.
        rewarded?.setListener(null)
        wrappedListener = null
    }

    /**
     * Works as read-and-reset. After one onAdInfoChanged, the first read returns Updated with the
     * new info, and the next returns Unchanged until another change arrives.
     */
    override val updatedLoadInfo: MediationAdapterProperty<AdapterLoadInfo> get() {
        val newLoadInfo = loadInfoUpdate
        loadInfoUpdate = MediationAdapterProperty.Unchanged
        return newLoadInfo
    }

    /**
     * A null price floor leaves the bid floor unset. A floor of 1.5f becomes a bid floor of 1.5.
     */
    private fun buildConfig(): LevelPlayRewardedAd.Config =
        LevelPlayRewardedAd.Config.Builder()
            .apply { loadParams.priceFloor?.let { setBidFloor(it.toDouble()) } }
            .build()

    private fun LevelPlayRewardedAd.setImpressionDataListener() {
        if (LevelPlayToggles.useAdFormatImpressionCallback) {
            impressionDataListener = ImpressionDataListener()
            setImpressionDataListener(impressionDataListener)
        } else {
            LevelPlay.addImpressionDataListener(listener)
        }
    }

    private fun handleLoaded(adInfo: LevelPlayAdInfo) {
        // Invalid ad info becomes a load failure instead of onLoaded, and auctionId keeps its
        // previous value.
        if (adInfo.isInvalid()) {
            XMediatorLogger.error(Category.levelPlay) { "#Rewarded onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(100301, "invalid_ad"),
            )
        } else {
            // Recorded before onLoaded, so impressions from this auction are accepted from this
            // point on.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoaded: $adInfo" }
            // The eCPM is converted to Float before it is packed into the extras map sent with the
            // load result.
            loadListener?.onLoaded(
                AdapterLoadInfo(subNetwork = adInfo.adNetwork, extras = adInfo.getEcpm().toFloat().toExtrasMap()),
            )
        }
    }

    private fun handleLoadFailed(error: LevelPlayAdError) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdLoadFailed: $error" }
        loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
    }

    private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdDisplayed: $adInfo" }
        showListener?.onShowed()
    }

    private fun handleClicked(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClicked: $adInfo" }
        showListener?.onClicked()
    }

    private fun handleClosed(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.debug(Category.levelPlay) { "#Rewarded onAdClosed: $adInfo" }
        showListener?.onDismissed()
    }

    private fun handleDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        XMediatorLogger.warning(Category.levelPlay) { "#Rewarded onAdDisplayFailed: $error - $adInfo" }
        showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
    }

    private fun handleInfoChanged(adInfo: LevelPlayAdInfo) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdInfoChanged: $adInfo" }
        auctionId = adInfo.auctionId
        // Unlike a load, an info change is not pushed to a listener. It waits in loadInfoUpdate
        // until updatedLoadInfo is read.
        loadInfoUpdate = MediationAdapterProperty.Updated(
            AdapterLoadInfo(subNetwork = adInfo.adNetwork, extras = adInfo.getEcpm().toFloat().toExtrasMap()),
        )
    }

    /**
     * Called without filtering from the per-ad listener and the owner method. The global listener
     * calls it only after its format and auction check.
     */
    private fun handleImpressionSuccess(impressionData: LevelPlayImpressionData) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    private fun handleRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdRewarded: $reward - $adInfo" }
        // The reward value is only logged; the reward listener receives no details about it.
        rewardListener?.onEarnReward()
    }

    private fun handleAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        XMediatorLogger.info(Category.levelPlay) { "#Rewarded onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
        // An AdQuality block is reported as an expiration of this adapter, with the blocked info
        // converted to expiration info.
        replayOnceExpirationListener.onExpired(blockedInfo.toAdapterExpirationInfo())
    }

    /**
     * Owner interface methods, for the pool that receives this adapter as owner. They forward to
     * the same handlers as Listener, so both modes emit the same events.
     */
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) = handleLoaded(adInfo)
    override fun onAdLoadFailed(error: LevelPlayAdError) = handleLoadFailed(error)
    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) = handleDisplayed(adInfo)
    override fun onAdClicked(adInfo: LevelPlayAdInfo) = handleClicked(adInfo)
    override fun onAdClosed(adInfo: LevelPlayAdInfo) = handleClosed(adInfo)
    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) =
        handleDisplayFailed(error, adInfo)
    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = handleInfoChanged(adInfo)
    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) = handleImpressionSuccess(impressionData)
    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) = handleRewarded(reward, adInfo)
    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) =
        handleAdBlocked(ad, blockedInfo)

    /**
     * Attached to a single ad, so it passes every impression on without filtering.
     */
    private inner class ImpressionDataListener : LevelPlayImpressionDataListener {
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) =
            handleImpressionSuccess(impressionData)
    }

    private inner class Listener :
        LevelPlayRewardedAdListener,
        LevelPlayImpressionDataListener,
        AdQualityAdMonitorListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) = handleLoaded(adInfo)
        override fun onAdLoadFailed(error: LevelPlayAdError) = handleLoadFailed(error)
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) = handleDisplayed(adInfo)
        override fun onAdClicked(adInfo: LevelPlayAdInfo) = handleClicked(adInfo)
        override fun onAdClosed(adInfo: LevelPlayAdInfo) = handleClosed(adInfo)
        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) =
            handleDisplayFailed(error, adInfo)
        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = handleInfoChanged(adInfo)

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // The global listener receives impressions from every LevelPlay ad. Only
            // rewarded_video data from the auction this adapter loaded is passed on.
            if (impressionData.adFormat == "rewarded_video" && impressionData.auctionId == auctionId) {
                handleImpressionSuccess(impressionData)
            }
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) = handleRewarded(reward, adInfo)

        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) =
            handleAdBlocked(ad, blockedInfo)
    }

    /**
     * Describes the ad object to AdQuality as a LevelPlay rewarded ad under this adapter's ad
     * unit.
     */
    private fun LevelPlayRewardedAd.toAdQualityAdInfo(): AdQualityAdInfo =
        AdQualityAdInfo(this, loadParams.adUnitId, AdType.REWARDED, AdQualityMediation.LEVELPLAY)
}
