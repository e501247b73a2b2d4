/*
 * Delegates one waterfall run to the executor and returns its Either of an ad result or a loadable
 * pair.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either

/** Runs a fetched waterfall, logging its start first. */
internal class RunAndAwaitLambda(
    private val executor: WaterfallExecutor,
    private val waterfall: Waterfall,
) {
    suspend operator fun invoke(): Either<AdResult, LoadablePair> {
        // The start entry is written before the run begins.
        executor.logWaterfallStart(waterfall)
        return executor.runWaterfall(waterfall)
    }
}
