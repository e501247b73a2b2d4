/*
 * Declares the callbacks that carry one app-open ad's load, show, impression, click and dismissal
 * as DTOs instead of SDK types.
 */
package com.drabenex.android.xmediator.unityproxy.appopen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/** Implemented by the Unity side: the events of one app-open instance made through AppOpenProxy. */
interface UnityAppOpenListener {
    fun onPrebiddingFinished(results: Array<InstanceDto>)
    /**
     * Extras map names to values, which may be null.
     */
    fun onLoaded(loadResult: LoadResultDto, extras: Map<String, Any?>)
    /**
     * The load result is nullable, since a failure may come without one.
     */
    fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?)
    fun onFailedToShow(showError: ShowErrorDto)
    fun onShowed()
    fun onImpression(impressionData: ImpressionDataDto)
    fun onClicked()
    fun onDismissed()
}
