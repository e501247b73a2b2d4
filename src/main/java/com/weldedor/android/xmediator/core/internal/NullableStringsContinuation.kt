@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class NullableStringsContinuation(private val owner: WaterfallCache, impl: ContinuationImpl?) : ContinuationImpl(impl) {

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    /**
     * Stores the result, marks the continuation as resumed and re-enters WaterfallCache.writeWaterfall with null arguments.
     *
     * @return The value produced by `owner.writeWaterfall(null, null, this)`.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks a resumption, so writeWaterfall takes its saved state from
        // this continuation.
        this.label = this.label or Int.MIN_VALUE
        // Passes null for both strings because the resumed call reads its arguments from the saved
        // state.
        return owner.writeWaterfall(null as String?, null as String?, this)
    }
}
