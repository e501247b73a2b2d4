/*
 * Wraps the Mintegral bidding interstitial handler behind the FullScreenCustomAdapter contract.
 * load builds a new MBBidNewInterstitialHandler for the placement and unit, attaches one shared
 * callback object and loads from the bid token. The SDK's callbacks are then routed to whichever
 * load and show listeners are stored when each callback arrives, so listeners need to be set
 * before the SDK calls back. A load success or failure consumes the load listener, so it hears at
 * most one outcome, while the show listener stays attached for every show callback. show does
 * nothing until load has created a handler, and isReady reports whether the bid is ready.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.bidder

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialBidderCustomAdapter : FullScreenCustomAdapter {

    /**
     * Replaced by each load and cleared by destroy; the callbacks read creative and request ids
     * from whichever handler is current at that moment.
     */
    private var interstitial: MBBidNewInterstitialHandler? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null

    /**
     * One callback object is shared by every handler this adapter creates, and it reads the
     * adapter's fields at call time rather than capturing them.
     */
    private val listener = object : NewInterstitialWithCodeListener() {

        override fun onLoadCampaignSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onLoadCampaignSuccess $mBridgeIds" }
        }

        override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) {
                "onResourceLoadSuccess creativeId ${interstitial?.creativeIdWithUnitId} requestId: ${interstitial?.requestId} for $mBridgeIds"
            }

            // The creative id comes from the current handler and is null if destroy has already
            // cleared it; consuming the listener means a repeated success or a later failure
            // reaches no one.
            consumeLoadListener()?.onLoaded(AdapterLoadInfo(interstitial?.creativeIdWithUnitId))
        }

        override fun onResourceLoadFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mBridgeIds" }
            // Failure also consumes the listener, so only the first of success or failure is
            // reported for each listener that was set.
            consumeLoadListener()?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, reason = errorMessage))
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdShow $mBridgeIds" }
            showListener?.onShowed()
        }

        override fun onAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClicked $mBridgeIds" }
            showListener?.onClicked()
        }

        override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClose $mBridgeIds | rewardInfo: $rewardInfo" }
            // Dismissal is reported whatever rewardInfo holds, since this adapter keeps no reward
            // listener to pass it to.
            showListener?.onDismissed()
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoComplete $mBridgeIds" }
        }

        override fun onAdCloseWithNIReward(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            XMediatorLogger.debug(Category.mintegral) { "onAdCloseWithNIReward $mBridgeIds" }
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onEndcardShow $mBridgeIds" }
        }

        override fun onShowFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mBridgeIds" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        // Only defers to the interface's own handling; nothing is stored, and
        // onAdCloseWithNIReward only logs.
        super.setRewardedListener(rewardListener)
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun load(
        activity: Activity,
        loadParams: MintegralLoadParams,
    ) {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialBidderCustomAdapter#load unitId: ${loadParams.unitId}" }

        // Detaches the previous handler from the shared callback first, so a late callback from a
        // replaced load cannot consume the listener meant for this one.
        interstitial?.setInterstitialVideoListener(null)

        interstitial = MBBidNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId).apply {
            setInterstitialVideoListener(listener)

            // Loading starts only after the callback is attached, so no early load result is
            // missed.
            loadFromBid(loadParams.bidToken)
        }
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialBidderCustomAdapter#show (fromBid)" }

        interstitial?.showFromBid()
    }

    /**
     * False before any load and after destroy, because the handler is null then.
     */
    override fun isReady(): Boolean = interstitial?.isBidReady ?: false

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) { "InterstitialBidderCustomAdapter#destroy" }

        // Detaching before dropping the reference keeps a handler that is still alive from driving
        // this adapter's listeners.
        interstitial?.setInterstitialVideoListener(null)
        interstitial = null
    }

    // Hands out the pending load listener once and clears it.
    private fun consumeLoadListener(): LoadableListener? = loadListener.also {
        // also hands back the value the field held before this block nulls it, so the caller gets
        // the listener while the field is left empty.
        loadListener = null
    }
}
