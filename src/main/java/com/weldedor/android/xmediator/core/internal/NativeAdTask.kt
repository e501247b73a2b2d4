/*
 * Loads the given native ad through the owner, then has the owner present its pending ad.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.native_.NativeAd

internal class NativeAdTask(
    private val owner: NativeAutorefresher,
    private val ad: NativeAd,
) {
    suspend fun run() {
        owner.loadAd(ad)
        owner.presentPendingAd()
    }
}
