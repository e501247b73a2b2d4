package com.drabenex.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/** Implemented by the Unity side: the events of one banner instance made through BannerProxy. */
interface UnityBannerListener {
    fun onPrebiddingFinished(results: Array<InstanceDto>)
    fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any?>)
    fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?)
    fun onFailedToShow(showError: ShowErrorDto)
    fun onShowed()
    fun onImpression(impressionData: ImpressionDataDto)
    fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any?>)
    fun onClicked()
    fun onDismissed()
}
