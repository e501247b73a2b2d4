/*
 * Captures the arguments of a Native.show call so the show can run later as a suspending block,
 * passed through unchanged.
 */
package com.drabenex.xmediator.core.api

import android.view.ViewGroup
import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration

private class ShowAdBlock(
    private val owner: Native,
    private val group: ViewGroup,
    private val configuration: NativeRenderConfiguration,
    private val placement: String,
    private val force: Boolean,
) {
    suspend fun run() {
        owner.show(group, configuration, placement, force)
    }
}
