/*
 * Declares the one callback that receives the flattened result of SDK initialization.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto

/** Implemented by the Unity side: the result of XMediatorAdsProxy.startWith. */
interface UnityInitCallback {
    fun onInitCompleted(initResult: InitResultDto)
}
