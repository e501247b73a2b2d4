/*
 * Wraps the Mintegral bidding rewarded-video handler behind the FullScreenCustomAdapter contract.
 * load stores the reward id, builds a new MBBidRewardVideoHandler, attaches one shared callback
 * object and loads from the bid token. That callback object forwards SDK events to the load, show
 * and reward listeners stored when each event arrives. The load listener is consumed by the first
 * success or failure, while the show and reward listeners persist across callbacks. On close a
 * reward is granted only for a complete view, and show picks the showFromBid overload by whether a
 * usable reward id was supplied.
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
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

internal class RewardedBidderCustomAdapter : FullScreenCustomAdapter {

    private var rewardListener: RewardListener? = null
    private var loadListener: LoadableListener? = null
    private var showListener: AdapterShowListener? = null

    private var rewarded: MBBidRewardVideoHandler? = null
    /**
     * Taken from the last load's params and used only by show; each load overwrites it, even with
     * null.
     */
    private var rewardId: String? = null

    /**
     * Shared by every handler this adapter creates, and it reads the adapter's fields at call
     * time, so listeners set after load but before a callback still take effect.
     */
    private val listener = object : RewardVideoWithCodeListener {

        override fun onLoadSuccess(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onLoadSuccess mbridgeIds: $mbridgeIds" }
        }

        override fun onVideoLoadSuccess(mbridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) {
                "onVideoLoadSuccess creativeId ${rewarded?.creativeIdWithUnitId} requestId: ${rewarded?.requestId} for $mbridgeIds"
            }

            // The creative id is null if destroy has already cleared the handler; consuming the
            // listener means a repeated success or later failure reaches no one.
            consumeLoadListener()?.onLoaded(AdapterLoadInfo(rewarded?.creativeIdWithUnitId))
        }

        override fun onVideoLoadFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            // Failure also consumes the listener, so only the first outcome is reported per
            // listener set.
            consumeLoadListener()?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, reason = errorMessage))
        }

        override fun onAdShow(mbridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdShow mbridgeIds: $mbridgeIds" }
            showListener?.onShowed()
        }

        override fun onVideoAdClicked(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoAdClicked mbridgeIds: $mbridgeIds" }
            showListener?.onClicked()
        }

        override fun onAdClose(mbridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClose mbridgeIds: $mbridgeIds rewardInfo: $rewardInfo" }

            // A close without a complete view grants no reward, and the reward is reported before
            // dismissal, so the reward listener hears first.
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }

            showListener?.onDismissed()
        }

        override fun onEndcardShow(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onEndcardShow mbridgeIds: $mbridgeIds" }
        }

        override fun onShowFailWithCode(mbridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onShowFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mbridgeIds" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode))
        }

        override fun onVideoComplete(mbridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoComplete mbridgeIds: $mbridgeIds" }
        }
    }

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun load(
        activity: Activity,
        loadParams: MintegralLoadParams,
    ) {
        XMediatorLogger.debug(Category.mintegral) { "RewardedBidderCustomAdapter#load: $loadParams" }
        // Stored before the handler is built, so show uses the id belonging to the most recent
        // load.
        this.rewardId = loadParams.rewardId

        // Detaches the previous handler so its late callbacks cannot consume the listener meant
        // for this load.
        rewarded?.setRewardVideoListener(null)

        rewarded = MBBidRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId).apply {
            setRewardVideoListener(listener)

            // Loading starts only after the callback is attached, so no early load result is
            // missed.
            loadFromBid(loadParams.bidToken)
        }
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) { "RewardedBidderCustomAdapter#show" }
        // A local copy lets the null check below smart-cast to String, which a mutable property
        // would not allow.
        val rewardId = this.rewardId
        // For example, a reward id of null, "" or "  " falls through to the overload without an
        // id, while "coins" is passed to the SDK.
        if (!rewardId.isNullOrBlank()) {
            rewarded?.showFromBid(rewardId)
        } else {
            rewarded?.showFromBid()
        }
    }

    /**
     * False before any load and after destroy, because the handler is null then.
     */
    override fun isReady(): Boolean = rewarded?.isBidReady ?: false

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) { "RewardedBidderCustomAdapter#destroy" }

        // Detaching before dropping the reference keeps a handler that is still alive from driving
        // this adapter's listeners.
        rewarded?.setRewardVideoListener(null)
        rewarded = null
    }

    // Hands out the pending load listener once and clears it.
    private fun consumeLoadListener(): LoadableListener? = loadListener.also {
        // also hands back the value the field held before this block nulls it, so the caller gets
        // the listener while the field is left empty.
        loadListener = null
    }
}
