/*
 * Runs ShowAutorefreshAction inside withContext on the owner's lazily provided context, so the
 * show and its callbacks execute there, and run() suspends until the action completes.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.weldedor.android.xmediator.core.internal.NativeShowConfiguration
import kotlinx.coroutines.withContext

private class ShowAutorefreshBlock(
    private val owner: Native,
    private val ad: NativeAd,
    private val showData: NativeShowConfiguration,
    private val listener: Native.AutorefreshListener,
) {
    suspend fun run() = withContext(owner.contextProvider.lazyContext.value) {
        ShowAutorefreshAction(owner, ad, showData, listener).run()
    }
}
