/*
 * Adds to the app-open callbacks one for a banner network's own impression, carrying the instances
 * as DTOs plus named extra values.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.appopen.UnityAppOpenListener
import com.drabenex.android.xmediator.unityproxy.dto.InstanceDto

/**
 * Implemented by the Unity side: the events of one banner instance made through BannerProxy, those
 * of an app-open instance and the network's own impression.
 */
interface UnityBannerListener : UnityAppOpenListener {
    fun onNetworkImpression(instances: Array<InstanceDto>, extras: Map<String, Any?>)
}
