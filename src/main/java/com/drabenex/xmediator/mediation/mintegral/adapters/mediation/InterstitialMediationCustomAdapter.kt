/*
 * Adapts a Mintegral new-interstitial handler to the FullScreenCustomAdapter contract. Each load
 * builds a fresh handler, attaches the one shared callback object and starts the request. The SDK
 * callbacks then send the load outcome to the load listener and the show lifecycle to the show
 * listener. The load outcome goes through consumeLoadListener, so only the first success or
 * failure after setLoadListener is delivered, and a later load reports nothing unless a listener
 * is set again. Show events keep showListener in place, so they can fire any number of times.
 * After destroy, isReady is false and show does nothing.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialMediationCustomAdapter : FullScreenCustomAdapter {
    /**
     * Holds the handler from the latest load. It is null before the first load and after destroy,
     * and the callbacks read it to fetch the creative and request ids.
     */
    private var interstitial: MBNewInterstitialHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialMediationCustomAdapter#load unitId: ${loadParams.unitId}" }
        // Detaching the old handler first keeps its late callbacks from consuming the load
        // listener meant for the request about to start.
        interstitial?.setInterstitialVideoListener(null)
        // The listener is attached before load() starts, so no callback from this request can fire
        // before the listener is in place.
        interstitial = MBNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId).apply {
            this.setInterstitialVideoListener(interstitialListener)
            load()
        }
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialMediationCustomAdapter#show" }
        interstitial?.show()
    }

    /**
     * Reports false whenever no handler exists, such as before any load or after destroy.
     */
    override fun isReady(): Boolean = interstitial?.isReady ?: false

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialMediationCustomAdapter#destroy" }
        interstitial?.setInterstitialVideoListener(null)
        interstitial = null
    }

    // Hands out the load listener once so a load result is reported only one time
    private fun consumeLoadListener(): LoadableListener? = loadListener.also {
        loadListener = null
    }

    /**
     * One instance serves every handler this adapter creates. It reads `interstitial` when a
     * callback arrives, so the ids it reports come from the current handler, not necessarily the
     * one that raised the event.
     */
    private val interstitialListener = object : NewInterstitialWithCodeListener() {
        override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) { "onResourceLoadSuccess creativeId ${interstitial?.creativeIdWithUnitId} requestId: ${interstitial?.requestId} for $mBridgeIds" }
            // If destroy ran before this callback, the creative id is null and AdapterLoadInfo
            // receives null.
            consumeLoadListener()?.onLoaded(AdapterLoadInfo(interstitial?.creativeIdWithUnitId))
        }

        override fun onResourceLoadFailWithCode(
            mbridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?,
        ) {
            XMediatorLogger.error(Category.mintegral) { "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // The SDK's error code and message pass through unchanged as a RequestFailed error.
            consumeLoadListener()?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, reason = errorMessage))
        }

        // Only logs this event, because readiness is reported in onResourceLoadSuccess.
        override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onLoadCampaignSuccess mBridgeIds: $mBridgeIds" }
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoComplete mBridgeIds: $mBridgeIds" }
        }

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClose mBridgeIds: $mBridgeIds | rewardInfo: $rewardInfo" }
            // Dismissal is reported here and rewardInfo is ignored, since an interstitial grants
            // no reward.
            showListener?.onDismissed()
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdShow mBridgeIds: $mBridgeIds" }
            showListener?.onShowed()
        }

        override fun onAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClicked mBridgeIds: $mBridgeIds" }
            showListener?.onClicked()
        }

        // Only logs this event, because onAdClose already reports the dismissal.
        override fun onAdCloseWithNIReward(mbridgeIds: MBridgeIds?, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) { "onAdCloseWithNIReward mBridgeIds: $mbridgeIds | rewardInfo: $rewardInfo" }
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onEndcardShow mBridgeIds: $mBridgeIds" }
        }

        override fun onShowFailWithCode(
            mbridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?,
        ) {
            XMediatorLogger.error(Category.mintegral) { "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // Only the error code reaches ShowFailed, and the message is kept in the log alone.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }
    }
}
