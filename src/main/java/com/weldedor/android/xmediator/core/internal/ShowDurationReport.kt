/*
 * Asks the owner's loader to load the given ad type with the stored timeout when invoked.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class ShowDurationReport(
    private val owner: SessionStats,
    private val adType: AdType,
    private val timeout: Long,
) {
    suspend operator fun invoke() {
        owner.loader.loadWithLong(adType, timeout)
    }
}
