/*
 * Builds a task that stores the request, together with a freshly provided value, as the pending
 * waterfall and then resolves it.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal fun AdWaterfallManager.resolveWaterfallTask(request: ResolutionInfo): suspend CoroutineScope.() -> Unit = {
    waterfallResolverHelper.pending.set(CurrentWaterfallInstance(request, provider.provide()))
    waterfallResolverHelper.pending.get()?.let {
        resolve(it.resolutionInfo)
    }
}
