/*
 * Wraps Unity Ads loading and showing for a fullscreen rewarded slot. onLoad reserves this
 * adapter's random request id in a registry shared by every instance, asks the resolver for load
 * options, and on success calls UnityAds.load with unityLoadListener, which either marks the ad
 * ready or releases the id and reports the failure. onShowed posts UnityAds.show to the main
 * thread with the same id as objectId, and unityShowListener forwards start, click, failure and
 * completion, granting the reward only on a completed state. onDestroy marks the adapter
 * destroyed, cancels the resolver, and releases the id only if this instance holds it.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.infrastructure.AdStringServiceDefault
import com.drabenex.xmediator.mediation.unity.utils.IdsInUse
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.UnityAdsShowOptions
import java.util.UUID

internal class UnityFullscreenAdapter(private val loadParams: UnityLoadParams) : RewardedAdapter() {
    /**
     * Generated once per adapter, so a second onLoad on the same instance fails with
     * ALREADY_LOADED while the id is still registered.
     */
    private val unityRequestId = UUID.randomUUID().toString()
    private val adLoadOptionsResolver = AdLoadOptionsResolver(AdStringServiceDefault(), loadParams, unityRequestId)
    /**
     * Set only by the load callback and never cleared, so isReady keeps returning true after a
     * show.
     */
    private var isLoad = false

    /**
     * Volatile because onDestroy writes it while the resolver callback reads it, possibly on a
     * different thread.
     */
    @Volatile
    private var isDestroyed = false

    private val unityLoadListener = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String) {
            XMediatorLogger.info(Category.unity) { "onUnityAdsAdLoaded: $placementId" }
            isLoad = true
            loadListener?.onLoaded()
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String,
            error: UnityAds.UnityAdsLoadError,
            message: String
        ) {
            XMediatorLogger.info(Category.unity) { "onUnityAdsFailedToLoad: $placementId - ${error.name} - $message" }
            // Releasing the id lets a later onLoad try again; a successful load keeps the id
            // reserved until onDestroy.
            requestIdInUse.remove(unityRequestId)
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name))
        }
    }

    private val unityShowListener = object : IUnityAdsShowListener {
        override fun onUnityAdsShowFailure(
            placementId: String,
            error: UnityAds.UnityAdsShowError,
            message: String
        ) {
            XMediatorLogger.warning(Category.unity) { "onUnityAdsShowFailure: $placementId - ${error.name} - $message" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.name))
        }

        override fun onUnityAdsShowStart(placementId: String) {
            showListener?.onShowed()
        }

        override fun onUnityAdsShowClick(placementId: String) {
            showListener?.onClicked()
        }

        override fun onUnityAdsShowComplete(
            placementId: String,
            state: UnityAds.UnityAdsShowCompletionState
        ) {
            // Any other completion state still dismisses the ad but earns no reward.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }
    }

    override fun isReady(): Boolean {
        return isLoad
    }

    override fun onLoad() {
        if (requestIdInUse.isInUse(unityRequestId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
            return
        }
        requestIdInUse.add(unityRequestId, this)
        adLoadOptionsResolver.resolve { resultLoadOptions ->
            when (resultLoadOptions) {
                is Either.Error -> {
                    requestIdInUse.remove(unityRequestId)
                    loadListener?.onFailedToLoad(resultLoadOptions.error)
                }

                is Either.Success -> {
                    // If the resolver finishes after onDestroy, nothing is loaded and no load
                    // listener is called.
                    if (!isDestroyed) {
                        UnityAds.load(
                            loadParams.placementId,
                            resultLoadOptions.value,
                            unityLoadListener
                        )
                    }
                }
            }
        }
    }

    private fun createAdShowOptions(): UnityAdsShowOptions {
        XMediatorLogger.info(Category.unity) { "createAdShowOptions: $unityRequestId" }
        val options = UnityAdsShowOptions()
        // This is the same id handed to the load-options resolver.
        options.objectId = unityRequestId
        return options
    }

    override fun onShowed(activity: Activity) {
        // The show runs asynchronously on the main looper, after onShowed has already returned.
        Handler(Looper.getMainLooper()).post {
            UnityAds.show(
                activity,
                loadParams.placementId,
                createAdShowOptions(),
                unityShowListener,
            )
        }
    }

    override fun onDestroy() {
        isDestroyed = true
        adLoadOptionsResolver.cancel()
        // Only the instance that registered the id removes it, so destroying one adapter cannot
        // free an entry another instance holds under the same id.
        if (requestIdInUse.isSameInstance(unityRequestId, this)) {
            requestIdInUse.remove(unityRequestId)
        }
    }

    companion object {
        /**
         * Shared by all adapter instances in the process and keyed by request id.
         */
        private val requestIdInUse = IdsInUse<UnityFullscreenAdapter>()
    }
}
