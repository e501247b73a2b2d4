package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class SimpleAdLoader(
    dispatcherList: DispatcherHolder,
    private val dataSource: AdCacheSource,
    private val displayListener: AdSlot2,
    private val closeHandler: PromiseSelector,
    private val provider: AdFormat2,
    private val loadHandler: AdPromiseListener
) : AdRemoteSource {
    private val tag = "$provider(adRepository)"
    /**
     * SupervisorJob keeps a failing child coroutine from cancelling its siblings in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcherList.dispatcherContext.value)

    override fun onError(adId: String) {
        AdRepoLogger.logDebug(tag) {
            "#onClose $adId"
        }
        scope.launch { displayListener.closeAd(adId) }
    }

    override suspend fun handleRequest(request: AdLoadData): Either<AdResult, LoadablePair> {
        // The caller suspends until the promise is made on the IO dispatcher: at once from the best
        // cached ad, else from the first ad the filler adds, after asking it to fill this placement.
        // Each format gets its own promise, which takes the cached ad when its fallback is asked for.
        return withContext(Dispatchers.IO) {
            val callbackValue = dataSource.getBest() ?: awaitAdded(request.placement)
            val pair = PromiseSelector.selectPromise(dataSource.getBest(), callbackValue)
            when (provider) {
                is AdFormat2.Banner -> BannerLoadablePair(dataSource, pair.placement, loadHandler)
                is AdFormat2.FullScreen -> FullscreenAdPromise(dataSource, pair.placement, null, loadHandler)
                is AdFormat2.NativeSize -> NativeAdPromise(dataSource, pair.placement, loadHandler)
            }.success()
        }
    }

    private suspend fun awaitAdded(placementId: String): PlacementInstancePair = suspendCancellableCoroutine { continuation ->
        val observer = object : EntryListener {
            override fun onAdded(pair: PlacementInstancePair) {
                dataSource.removeObserver(this)
                if (continuation.isActive) continuation.resume(pair)
            }
        }
        continuation.invokeOnCancellation { dataSource.removeObserver(observer) }
        dataSource.addObserver(observer)
        scope.launch { displayListener.fill(placementId) }
    }

    override suspend fun initialize(configuration: AdTypeConfiguration) {
        // Loading is started by the display listener from the given configuration.
        displayListener.start(configuration)
    }
}
