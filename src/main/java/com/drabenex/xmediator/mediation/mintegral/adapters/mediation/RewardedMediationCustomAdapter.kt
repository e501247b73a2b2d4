/*
 * Adapts a Mintegral reward-video handler to the FullScreenCustomAdapter contract and adds reward
 * reporting. Load stores the rewardId from the params, replaces the handler and attaches the
 * shared listener before the request starts. Show passes rewardId to the SDK only when it is not
 * blank. On close, the listener reports a reward before the dismissal, but only for a completed
 * view, so a RewardListener must be set before the ad closes to receive it. As in the load path,
 * consumeLoadListener lets each listener see only one load outcome.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters.mediation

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
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoWithCodeListener

internal class RewardedMediationCustomAdapter : FullScreenCustomAdapter {

    private var rewarded: MBRewardVideoHandler? = null
    private var loadListener: LoadableListener? = null
    private var rewardListener: RewardListener? = null
    private var showListener: AdapterShowListener? = null
    /**
     * Set on every load and left in place by destroy. Show reads it to choose which SDK show call
     * to make.
     */
    private var rewardId: String? = null

    override fun setLoadListener(loadListener: LoadableListener?) {
        this.loadListener = loadListener
    }

    override fun setShowListener(showListener: AdapterShowListener?) {
        this.showListener = showListener
    }

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        XMediatorLogger.debug(Category.mintegral) { "RewardedMediationCustomAdapter#load: $loadParams" }
        // A load with a null rewardId overwrites an id from an earlier load, so show then uses the
        // call without an argument.
        rewardId = loadParams.rewardId
        // Detaching the previous handler's listener keeps its late callbacks from consuming the
        // load listener meant for the new request.
        rewarded?.setRewardVideoListener(null)
        rewarded = MBRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId).apply {
            this.setRewardVideoListener(listener)
            this.load()
        }
    }

    override fun setRewardedListener(rewardListener: RewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun show() {
        XMediatorLogger.debug(Category.mintegral) { "RewardedMediationCustomAdapter#show: ${this.rewardId}" }
        // A null, "" or "  " rewardId calls show() with no argument, while "coins" calls
        // show("coins"). When no handler exists, both branches do nothing.
        rewardId.let {
            if (it.isNullOrBlank()) {
                rewarded?.show()
            } else {
                rewarded?.show(it)
            }
        }
    }

    override fun isReady(): Boolean = rewarded?.isReady ?: false

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) { "RewardedMediationCustomAdapter#destroy: ${this.rewardId}" }
        rewarded?.setRewardVideoListener(null)
        rewarded = null
    }

    // Hands out the load listener once so a load result is reported only one time
    private fun consumeLoadListener(): LoadableListener? = loadListener.also {
        loadListener = null
    }

    /**
     * One listener serves every handler. It reads `rewarded` when a callback arrives, so after
     * destroy the creative id it reports is null.
     */
    private val listener = object : RewardVideoWithCodeListener {
        override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.info(Category.mintegral) { "onVideoLoadSuccess creativeId ${rewarded?.creativeIdWithUnitId} requestId: ${rewarded?.requestId} for $mBridgeIds" }
            consumeLoadListener()?.onLoaded(AdapterLoadInfo(rewarded?.creativeIdWithUnitId))
        }

        // Only logs this event, because readiness is reported in onVideoLoadSuccess.
        override fun onLoadSuccess(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onLoadSuccess: $mBridgeIds" }
        }

        override fun onVideoLoadFailWithCode(
            mBridgeIds: MBridgeIds?,
            errorCode: Int,
            errorMessage: String?,
        ) {
            XMediatorLogger.error(Category.mintegral) { "onVideoLoadFail with code: $errorCode errorMessage: $errorMessage for mbridgeIds: $mBridgeIds" }
            // The SDK's error code and message pass through unchanged as a RequestFailed error.
            consumeLoadListener()?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode,
                    reason = errorMessage
                )
            )
        }

        override fun onAdShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onAdShow: $mBridgeIds" }
            showListener?.onShowed()
        }

        override fun onVideoAdClicked(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoAdClicked: $mBridgeIds" }
            showListener?.onClicked()
        }

        override fun onVideoComplete(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onVideoComplete: $mBridgeIds" }
        }

        override fun onEndcardShow(mBridgeIds: MBridgeIds) {
            XMediatorLogger.debug(Category.mintegral) { "onEndcardShow: $mBridgeIds" }
        }

        override fun onAdClose(mBridgeIds: MBridgeIds, rewardInfo: RewardInfo) {
            XMediatorLogger.debug(Category.mintegral) { "onAdClose: $mBridgeIds | $rewardInfo" }
            // A viewer who closes before isCompleteView is set gets only onDismissed. A completed
            // view gets onEarnReward first and onDismissed after it.
            if (rewardInfo.isCompleteView) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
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
