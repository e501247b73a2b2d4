/*
 * Adapts core AppOpenAds.Listener callbacks to a UnityFullScreenListener. Each callback converts
 * core entities to DTOs and forwards them through backgroundThreadExecutor, so the Unity listener
 * runs on that executor's thread rather than on the thread the core called from. AppOpenAdsProxy
 * builds one of these for every addListener call. Only the six full-screen callbacks are relayed,
 * with no reward callback.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.AppOpenAds
import java.util.concurrent.Executor

internal open class AppOpenAdsBackgroundListener(
    private val appOpenListener: UnityFullScreenListener,
    private val backgroundThreadExecutor: Executor
) : AppOpenAds.Listener {
    override fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnBackgroundThread {
            // showError.toDto() runs inside the block, so conversion happens on the executor's
            // thread; the same holds for LoadResultDto.from and ImpressionDataDto.from below.
            appOpenListener.onFailedToShow(placementId, showError.toDto())
        }
    }

    override fun onDismissed(placementId: String) {
        runOnBackgroundThread {
            appOpenListener.onDismissed(placementId)
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread {
            appOpenListener.onLoaded(placementId, LoadResultDto.from(loadResult))
        }
    }

    override fun onShowed(placementId: String) {
        runOnBackgroundThread {
            appOpenListener.onShowed(placementId)
        }
    }

    override fun onClicked(placementId: String) {
        runOnBackgroundThread {
            appOpenListener.onClicked(placementId)
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnBackgroundThread {
            appOpenListener.onImpression(placementId, ImpressionDataDto.from(impressionData))
        }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        // A new lambda wraps block for every callback, so callbacks reach appOpenListener in the
        // order and on the thread the executor chooses.
        backgroundThreadExecutor.execute { block() }
    }
}
