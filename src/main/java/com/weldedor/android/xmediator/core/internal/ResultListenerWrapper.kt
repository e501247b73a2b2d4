/*
 * Adapts a ResultListener to the AdTypeSelectedListener fun interface, so an AdFormat2 passed to
 * invoke goes straight to the listener's notifyResult.
 */
package com.weldedor.android.xmediator.core.internal

/** Told which format an IAF promise was made from. */
internal fun interface AdTypeSelectedListener {
    fun invoke(adType: AdFormat2)
}

/** Hands the format an IAF promise was made from to the request's result listener. */
internal class ResultListenerWrapper(private val resultListener: ResultListener) : AdTypeSelectedListener {
    override fun invoke(adType: AdFormat2) = resultListener.notifyResult(adType)
}
