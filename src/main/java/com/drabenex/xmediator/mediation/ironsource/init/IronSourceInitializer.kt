/*
 * Initializes the IronSource SDK from mediation parameters and records which parameters succeeded,
 * so later requests can check for a matching setup. initialize runs the SDK init checker and
 * parses the raw map into IronSourceInitParams. It then applies toggles and the mediation type,
 * registers the demand-only interstitial and rewarded managers, and suspends until the SDK's
 * InitListener answers. Only onInitSuccess records lastInitParams, and isInitialized compares a
 * new app key against that record.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceInterstitialManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceRewardedManager
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.LogLevel

internal class IronSourceInitializer {

    /**
     * Null until an init succeeds; written through wasInitializedWith.
     */
    var lastInitParams: IronSourceInitParams? = null
        private set

    fun isInitialized(
        params: Map<String, Any?>,
        context: Context
    ): Either<AdapterLoadError, Boolean> =
        IronSourceInitParams.createFrom(context, params)
            .flatMap { isInitializedFor(it) }

    // Initializing again with a different app key is reported as a re-initialization error.
    private fun isInitializedFor(newParams: IronSourceInitParams): Either<AdapterLoadError, Boolean> {
        // Copied to a local so the nullable var can be smart-cast.
        val lastInitParams = lastInitParams
        return if (lastInitParams != null) {
            // For example, a last key A and a new key A make takeIf return null, giving
            // success(true); a new key B gives the ReInitialization error.
            lastInitParams
                .takeIf { it.appKey != newParams.appKey }
                ?.let { AdapterLoadError.ReInitialization.error() }
                ?: true.success()
        } else {
            // No init has succeeded yet, so the result is false rather than an error.
            false.success()
        }
    }

    /**
     * Each flatMap step stops at the first error, so a failed checkInit or parameter parse returns
     * before any SDK call.
     */
    suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> = IronSourceSdkInitChecker.checkInit(javaClass)
        .flatMap { IronSourceInitParams.createFrom(applicationContext, params) }
        .flatMap { initParams ->
            IronSourceToggles.readFrom(initParams)
            IronSource.setMediationType(initParams.mediationName)
            val initRequest: InitRequest = InitRequest.Builder(initParams.appKey)
                .withLegacyAdFormats(legacyAdFormats)
                .withLogLevel(initParams.getLogLevel())
                .build()
            // Both managers are registered before IronSourceAds.init is called.
            IronSource.setISDemandOnlyInterstitialListener(IronSourceInterstitialManager)
            IronSource.setISDemandOnlyRewardedVideoListener(IronSourceRewardedManager)
            // wrapCallback suspends the caller until the InitListener resumes the continuation
            // with success or an error.
            wrapCallback { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
                IronSourceAds.init(
                    applicationContext,
                    initRequest,
                    object : InitListener {
                        override fun onInitSuccess() {
                            wasInitializedWith(initParams)
                            safeContinuation.resume(Unit.success())
                        }

                        override fun onInitFailed(error: IronSourceError) {
                            // A failure leaves lastInitParams unchanged, so isInitialized keeps
                            // reporting false or the earlier key's result.
                            safeContinuation.resume(
                                AdapterLoadError.RequestFailed(error.errorCode, null, error.errorMessage).error()
                            )
                        }
                    }
                )
            }
        }

    private fun IronSourceInitParams.getLogLevel(): LogLevel {
        // A verbose value of true maps to VERBOSE; otherwise SDK logging is set to NONE.
        return if (verbose) LogLevel.VERBOSE else LogLevel.NONE
    }

    /**
     * The getter builds a new list on each access; banner, interstitial and rewarded are requested
     * as legacy formats.
     */
    private val legacyAdFormats: List<IronSourceAds.AdFormat>
        get() = listOf(IronSourceAds.AdFormat.BANNER, IronSourceAds.AdFormat.INTERSTITIAL, IronSourceAds.AdFormat.REWARDED)

    /**
     * Internal visibility lets other code in the module record parameters without going through
     * initialize.
     */
    internal fun wasInitializedWith(params: IronSourceInitParams) {
        lastInitParams = params
    }
}
