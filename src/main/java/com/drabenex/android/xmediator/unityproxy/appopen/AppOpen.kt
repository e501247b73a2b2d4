/*
 * Wraps the core RealAppOpen ad so that commands from any thread run on the main-thread executor,
 * while the core's listener callbacks are turned into DTOs and passed to a UnityAppOpenListener on
 * the background executor. create must come first: it builds the core ad and attaches the
 * forwarding listener. load, show and destroy then queue calls against that ad, and the ready and
 * capping checks read it directly on the caller's thread.
 */
package com.drabenex.android.xmediator.unityproxy.appopen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor
import com.drabenex.xmediator.core.api.AppOpen as RealAppOpen

class AppOpen(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * Volatile because the field is written inside a block on the main-thread executor but read by
     * isReady and isAdSpaceCapped on whatever thread calls them.
     */
    @Volatile
    private lateinit var appOpen: RealAppOpen

    fun create(placementId: String, appOpenListener: UnityAppOpenListener) {
        runOnUiThread {
            // The assignment happens only when the executor runs this block, so the field may
            // still be unset right after create returns.
            appOpen = RealAppOpen.create(placementId).apply {
                listener = BackgroundAppOpenListener(appOpenListener)
            }
        }
    }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // Null customProperties selects the no-argument load; otherwise the DTO is first
            // converted with toCustomProperties.
            customProperties?.let {
                appOpen.load(it.toCustomProperties())
            } ?: run {
                appOpen.load()
            }
        }
    }

    /**
     * The isInitialized check makes a query before create's block has run return false instead of
     * throwing UninitializedPropertyAccessException.
     */
    fun isReady() = ::appOpen.isInitialized && appOpen.isReady()

    fun isAdSpaceCapped(adSpace: String) = ::appOpen.isInitialized && appOpen.isAdSpaceCapped(adSpace)

    /**
     * Like load and destroy, this needs create's block to have run already; if appOpen is still
     * unset, the queued block throws UninitializedPropertyAccessException on the executor.
     */
    fun show(activity: Activity) {
        runOnUiThread {
            appOpen.show(activity)
        }
    }

    fun show(activity: Activity, adSpace: String) {
        runOnUiThread {
            appOpen.show(activity, adSpace)
        }
    }

    fun destroy() {
        runOnUiThread {
            appOpen.destroy()
        }
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute(block)
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute(block)
    }

    /**
     * Inner class so each callback can reach the outer instance's background executor; every core
     * callback is re-posted there, and DTO conversion runs inside the posted block as well.
     */
    private inner class BackgroundAppOpenListener(
        private val appOpenListener: UnityAppOpenListener
    ) : RealAppOpen.Listener {

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // The results list is mapped element by element into prebid DTOs and passed as an
                // array, so an empty list gives an empty array.
                appOpenListener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }.toTypedArray())
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                // Extras are passed through unconverted next to the DTO.
                appOpenListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
            }
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread {
                // A null loadResult is forwarded as null, not as an empty DTO.
                appOpenListener.onFailedToLoad(loadError.toErrorDto(), loadResult?.let { LoadResultDto.from(it) })
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                appOpenListener.onFailedToShow(showError.toDto())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread {
                appOpenListener.onShowed()
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                appOpenListener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }

        override fun onClicked() {
            runOnBackgroundThread {
                appOpenListener.onClicked()
            }
        }

        override fun onDismissed() {
            runOnBackgroundThread {
                appOpenListener.onDismissed()
            }
        }
    }
}
