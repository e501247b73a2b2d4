package com.weldedor.android.xmediator.core.internal

private class RunAndAwaitLambda(
    private val executor: WaterfallExecutor,
    private val waterfall: Waterfall,
) {
    suspend fun invoke(): Any {
        // Logs the start first so it comes before any output of the run.
        executor.logWaterfallStart(waterfall)
        return executor.runWaterfall(waterfall)
    }
}
