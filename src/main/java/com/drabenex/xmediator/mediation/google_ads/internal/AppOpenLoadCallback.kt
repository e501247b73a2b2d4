/*
 * Receives app-open load results from the Google SDK and forwards them to the adapter held in an
 * AdapterRef. On failure it logs and reports a RequestFailed error. On success it stores the ad on
 * the adapter. It then either notifies at once or first estimates an eCPM off the main thread and
 * notifies from the main thread.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppOpenLoadCallback(
    val adHolder: AdapterRef,
    val loadParams: GoogleLoadParams,
    val notifier: AdapterLogger,
    val loader: AdFetcher,
) : AppOpenAd.AppOpenAdLoadCallback() {

    var scope: CoroutineScope? = null

    override fun onAdFailedToLoad(error: LoadAdError) {
        // The resolved adapter may be absent; in that case the callback returns without notifying.
        val instance = AdapterResolver.resolve(adHolder, notifier, "onAdFailedToLoad") as GoogleAppOpenAdapter2? ?: return
        notifier.info { AppOpenLoadCallback.describeFailure(error, this) }
        notifyFailedToLoad(instance, AdapterLoadError.RequestFailed(error.code, reason = error.message), notifier)
    }

    override fun onAdLoaded(value: AppOpenAd) {
        val instance = AdapterResolver.resolve(adHolder, notifier, "onAdLoaded") as GoogleAppOpenAdapter2?
            ?: return

        // The ad is attached to the adapter before any notification, so it is in place when
        // listeners hear of the load.
        instance.appOpenAd = value
        notifier.info { AppOpenLoadCallback.describeResponse(value) }
        if (!loadParams.useReportedEcpm) {
            notifyLoaded(instance, value.responseInfo, notifier, null)
            return
        }

        // The new scope is kept in the scope field so it outlives this method.
        val scope = CoroutineScope(Dispatchers.Main).also {
            this.scope = it
        }

        scope.launch {
            // The estimate runs on Dispatchers.Default, and the code resumes on Main to notify; a
            // null estimate gives a load without the reported_ecpm extra.
            val estimate = withContext(Dispatchers.Default) {
                AppOpenEcpmEstimator(loader, value).estimate()
            }

            // Prefer the strong reference, fall back to the held reference
            val adapter = (adHolder.strongRef ?: adHolder.weakRef?.get()) as GoogleAppOpenAdapter2?
                ?: return@launch

            notifyLoaded(adapter, value.responseInfo, notifier, estimate?.ecpm)
        }
    }

    companion object {
        private fun describeResponse(value: AppOpenAd): String {
            return describeLoadedResponse(value.responseInfo)
        }

        private fun describeFailure(error: LoadAdError, callback: AppOpenLoadCallback): String {
            return describeLoadFailure(error, callback.loadParams)
        }
    }
}
