// Stand-in for the Unity Ads SDK's `com.unity3d.ads` API (UnityAds, its listeners, enums and
// options), with only what the Unity adapter (com.drabenex.xmediator.mediation.unity) calls. No network
// work: init succeeds at once, a load answers loaded, a show plays its callbacks.
// Callbacks of load and show come later on the main looper; init and token answer at once.
// Tests steer it through three sets of placement ids (clear them, or call reset(), between tests):
//  - failingPlacements: a load (also BannerView.load) of such a placement fails with NO_FILL;
//  - clickedPlacements: a show of such a placement is clicked (banners: after they load);
//  - skippedPlacements: a show of such a placement completes SKIPPED (else COMPLETED).
// A load before initialize fails with INITIALIZE_FAILED; a show of a placement that is not loaded
// fails with NOT_READY (each load allows one show: the show whose options carry that load's objectId).
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object UnityAds {
    val failingPlacements: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val clickedPlacements: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val skippedPlacements: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Each load that answered loaded, as its placement id and its options' objectId. */
    private val loadedPlacements: MutableSet<Pair<String, String?>> = ConcurrentHashMap.newKeySet()

    /** The game id of the last initialize; null before it. */
    @Volatile
    var gameId: String? = null
        private set

    val isInitialized: Boolean get() = gameId != null

    /** The SDK's verbose logging flag (setDebugMode/getDebugMode). */
    var debugMode: Boolean = false

    /**
     * Completes on the caller's thread before returning and ignores the context and testMode;
     * Unity Ads initializes asynchronously and can report a failure.
     */
    fun initialize(context: Context, gameId: String, testMode: Boolean, listener: IUnityAdsInitializationListener?) {
        this.gameId = gameId
        listener?.onInitializationComplete()
    }

    /** Answers a token made for the initialized game, or null before initialize. */
    fun getToken(listener: IUnityAdsTokenListener) {
        listener.onUnityAdsTokenReady(gameId?.let { "$it:${UUID.randomUUID()}" })
    }

    fun load(placementId: String, options: UnityAdsLoadOptions, listener: IUnityAdsLoadListener) {
        onMain {
            when {
                !isInitialized -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized")
                placementId in failingPlacements -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill for $placementId")
                else -> {
                    // The options' adMarkup is never read, so a bid load succeeds with any markup;
                    // Unity Ads loads a bid's ad from that markup.
                    loadedPlacements += placementId to options.objectId
                    listener.onUnityAdsAdLoaded(placementId)
                }
            }
        }
    }

    /**
     * The activity is ignored and nothing is displayed; Unity Ads shows the ad full screen from
     * it.
     */
    fun show(activity: Activity, placementId: String, options: UnityAdsShowOptions, listener: IUnityAdsShowListener) {
        onMain {
            if (!loadedPlacements.remove(placementId to options.objectId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "$placementId is not loaded")
                return@onMain
            }
            listener.onUnityAdsShowStart(placementId)
            if (placementId in clickedPlacements) listener.onUnityAdsShowClick(placementId)
            val skipped = placementId in skippedPlacements
            listener.onUnityAdsShowComplete(placementId, if (skipped) UnityAdsShowCompletionState.SKIPPED else UnityAdsShowCompletionState.COMPLETED)
        }
    }

    /** Forgets init, loads and the three steering sets. */
    fun reset() {
        gameId = null
        listOf(failingPlacements, clickedPlacements, skippedPlacements, loadedPlacements).forEach { it.clear() }
    }

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    enum class UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }

    enum class UnityAdsLoadError { INITIALIZE_FAILED, NO_FILL }

    enum class UnityAdsShowError { NOT_READY }

    enum class UnityAdsShowCompletionState { SKIPPED, COMPLETED }
}

interface IUnityAdsInitializationListener {
    fun onInitializationComplete()
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String)
}

interface IUnityAdsTokenListener {
    fun onUnityAdsTokenReady(token: String?)
}

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String)
    fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String)
}

interface IUnityAdsShowListener {
    fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String)
    fun onUnityAdsShowStart(placementId: String)
    fun onUnityAdsShowClick(placementId: String)
    fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState)
}

enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }

class UnityAdsLoadOptions {
    var objectId: String? = null
    var adMarkup: String? = null
}

class UnityAdsShowOptions {
    var objectId: String? = null
}
