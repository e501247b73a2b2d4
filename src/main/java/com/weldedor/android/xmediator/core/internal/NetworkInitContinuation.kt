/*
 * Resumption state for AppAdQualityInitializer.loadInterstitialAdapter. Besides result and label,
 * it has slots for an application, a weakly held context, a parameter map and a network. On
 * resumption invokeSuspend records the outcome, sets label's sign bit and calls
 * loadInterstitialAdapter again with null arguments and itself.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class NetworkInitContinuation(
    private val owner: AppAdQualityInitializer,
    continuation: Continuation<Any?>
) : ContinuationImpl(continuation) {

    var application: Application? = null
    var contextRef: WeakReference<Any?>? = null
    var params: Map<String, Any?>? = null
    var network: MediationNetwork? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(sum: Result<Any?>): Any? {
        result = sum
        label = label or Int.MIN_VALUE
        return owner.loadInterstitialAdapter(null, null, null, this)
    }
}
