/*
 * Forwards an ad type and floor to the owner's ad loader, suspending until loadWithFloat returns.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

object ResolveAdLambda {

    suspend operator fun invoke(owner: AdLoaderOwner, adType: AdType, floor: Float) {
        owner.adLoader.loadWithFloat(adType, floor)
    }
}
