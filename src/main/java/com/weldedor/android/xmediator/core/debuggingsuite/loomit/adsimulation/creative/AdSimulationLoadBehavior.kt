/*
 * Fakes an ad load: load waits loadTime milliseconds on the main dispatcher, then reports either
 * success or RequestFailed through the given callbacks. A failure is chosen whenever an error code
 * or a non-blank error name is set. destroy cancels any pending wait and clears both callbacks, so
 * nothing is reported after it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AdSimulationLoadBehavior(
    loadParams: AdSimulationLoadParams,
    onLoaded: () -> Unit,
    onFailedToLoad: (AdapterLoadError) -> Unit
) {
    /**
     * Nullable so destroy can drop the callbacks.
     */
    private var onLoaded: (() -> Unit)? = onLoaded
    private var onFailedToLoad: ((AdapterLoadError) -> Unit)? = onFailedToLoad

    private val loadTime = loadParams.loadTime
    private val loadErrorCode = loadParams.loadErrorCode
    private val loadErrorName = loadParams.loadErrorName

    /**
     * Owned by this instance and cancelled only in destroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private suspend fun loadSimulated() {
        delay(loadTime.toDuration(DurationUnit.MILLISECONDS))
        onLoaded?.invoke()
    }

    fun destroy() {
        scope.cancel()
        onLoaded = null
        onFailedToLoad = null
    }

    fun load() {
        // A configured error code or name makes the simulated load fail after the delay
        if (loadErrorCode != null || !loadErrorName.isNullOrBlank()) {
            scope.launch {
                delay(loadTime.toDuration(DurationUnit.MILLISECONDS))
                // The safe call skips reporting once destroy has cleared the callback.
                onFailedToLoad?.invoke(
                    AdapterLoadError.RequestFailed(loadErrorCode, loadErrorName)
                )
            }
        } else {
            scope.launch { loadSimulated() }
        }
    }
}
