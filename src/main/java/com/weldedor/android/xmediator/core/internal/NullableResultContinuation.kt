@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class NullableResultContinuation(private val owner: RemoteConfigRepository, impl: ContinuationImpl?) : ContinuationImpl(impl) {

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    /**
     * Stores the result, marks the continuation as resumed and re-enters the owner's saveConfig.
     *
     * @param result The result produced by the suspended computation.
     * @return The result returned by `RemoteConfigRepository.saveConfig(null, ...)`.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit tells saveConfig that it is being resumed, not called fresh, so it
        // continues from the stored label.
        this.label = this.label or Int.MIN_VALUE
        // Passes null for the config because the resumed state machine reads its saved state from
        // this continuation.
        return owner.saveConfig(null, this)
    }
}
