/*
 * Runs Unity Ads SDK initialization as a suspending call. It sets the SDK debug flag from the
 * verbose setting, then starts initialization with the game id and test flag. It resumes with
 * success or an Initialization error once the SDK's listener answers.
 */
package com.drabenex.xmediator.mediation.unity.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

/** Initializes the Unity Ads SDK with a game id, test mode and verbose logging, and waits for the answer. */
internal class InitAction {
    suspend fun initialize(context: Context, params: UnityInitParams): Either<AdapterLoadError, Unit> {
        // Set before initialize, so the flag is already in place when initialization starts.
        UnityAds.debugMode = params.isVerbose
        return wrapCallback { continuation ->
            UnityAds.initialize(context, params.gameId, params.isTest, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    XMediatorLogger.info(Category.unity) { "onInitializationComplete: ${params.gameId}" }
                    continuation.resume(Unit.success())
                }

                override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
                    XMediatorLogger.warning(Category.unity) { "onInitializationFailed: ${error.name} - $message" }
                    // The SDK's error kind and message only reach the log, and callers get a plain
                    // Initialization error.
                    continuation.resume(AdapterLoadError.Initialization.error())
                }
            })
        }
    }
}
