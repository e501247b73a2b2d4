/*
 * Each callback only posts a task; the DTO conversion and the listener call both run on the
 * executor, so the thread and order of delivery follow the executor.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import java.util.concurrent.Executor

/** Relays the banner facade's callbacks to the Unity listener as DTOs, on the given executor. */
internal class BannerAdsBackgroundListener(
    private val bannerListener: UnityBannerAdsListener,
    private val backgroundThreadExecutor: Executor
) : BannerAds.Listener {
    /**
     * LoadResultDto.from runs inside the task, never on the caller's thread.
     */
    override fun onLoaded(placementId: String, loadResult: LoadResult) = backgroundThreadExecutor.execute {
        bannerListener.onLoaded(placementId, LoadResultDto.from(loadResult))
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) = backgroundThreadExecutor.execute {
        bannerListener.onImpression(placementId, ImpressionDataDto.from(impressionData))
    }

    /**
     * No conversion here: only the placement id is passed.
     */
    override fun onClicked(placementId: String) = backgroundThreadExecutor.execute {
        bannerListener.onClicked(placementId)
    }
}
