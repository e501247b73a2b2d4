/*
 * Builds the UnityAdsLoadOptions for one ad request and hands them to a callback. Every options
 * object is tagged with the request id it was given. The ad markup comes from one of three
 * sources: it is fetched from a URL through AdStringService, taken from an inline string, or left
 * unset. A URL fetch reports its result asynchronously, and cancel() passes straight through to
 * that service.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.domain.AdStringService
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.UnityAdsLoadOptions

class AdLoadOptionsResolver(
    private val adStringService: AdStringService,
    private val loadParams: UnityLoadParams,
    private val unityRequestId: String
) {
    fun cancel() {
        adStringService.cancel()
    }

    fun resolve(onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit) {
        when {
            // The URL is checked before the inline string, so when both are set only the URL is
            // fetched and the inline adString is ignored.
            loadParams.adStringUrl != null -> resolveAdStringUrl(loadParams.adStringUrl, onResult)
            loadParams.adString != null -> resolveAdString(loadParams.adString, onResult)
            else -> onResult(createOptions().success())
        }
    }

    private fun resolveAdStringUrl(adStringUrl: String, onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit) {
        // The callback runs only when the service delivers a result. A successful fetch fills
        // adMarkup, and a failure becomes a RequestFailed error that carries the throwable's
        // message, which may be null.
        adStringService.getAdString(adStringUrl) { result ->
            result.fold(
                { adString ->
                    createOptions().also {
                        it.adMarkup = adString
                        onResult(it.success())
                    }
                },
                { throwable ->
                    onResult(AdapterLoadError.RequestFailed(adapterCode = 100101, reason = throwable.message).error())
                }
            )
        }
    }

    private fun resolveAdString(adString: String, onResult: (Either<AdapterLoadError, UnityAdsLoadOptions>) -> Unit) {
        createOptions().also {
            it.adMarkup = adString
            onResult(it.success())
        }
    }

    /**
     * Each call creates a new options object, so the URL and inline paths never share one
     * instance. Every instance still carries the same objectId.
     */
    private fun createOptions() = UnityAdsLoadOptions().apply {
        objectId = unityRequestId
        XMediatorLogger.debug(Category.unity) { "createAdLoadOptions: $unityRequestId" }
    }
}
