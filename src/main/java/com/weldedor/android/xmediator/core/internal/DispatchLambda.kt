/*
 * Coroutine body that looks up the iterator's entry for this ad format and reports load success
 * for the placement. If no entry exists, nothing happens.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class DispatchLambda(
    private val owner: IafSequenceIterator,
    private val ad: AdFormat2,
    private val placement: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.loadedByKey[ad]?.onLoadSuccess(placement)
    }
}
