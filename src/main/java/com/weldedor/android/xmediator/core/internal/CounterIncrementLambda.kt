package com.weldedor.android.xmediator.core.internal

fun interface CounterIncrementLambda {

    suspend fun invoke()

    suspend fun MonotonicBundleCounter.invoke() {
        // continue after the stored value, or start at 0 when there is none
        val max = storage.deleteAll() ?: -1L
        counter.set(max.plus(1))
    }
}
