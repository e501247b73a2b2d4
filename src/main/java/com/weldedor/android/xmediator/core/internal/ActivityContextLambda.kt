package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import kotlinx.coroutines.withContext

internal class ActivityContextLambda(private val FullscreenDetector: FullscreenDetector, private val activity: Activity) {
    suspend operator fun invoke() {
        // Detection runs on the dispatcher held by FullscreenDetector, not on the caller's
        // context.
        withContext(FullscreenDetector.dispatchers.context.value) { FullscreenDetectionCoroutine(activity, FullscreenDetector) }
    }
}
