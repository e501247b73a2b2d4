package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import kotlinx.coroutines.withContext

internal class ActivityContextLambda(private val FullscreenDetector: FullscreenDetector, private val activity: Activity) {
    suspend operator fun invoke() {
        // Detection reads the activity's views, so it runs on the main thread whatever the
        // caller's context.
        withContext(FullscreenDetector.dispatchers.main) { FullscreenDetector.runFullscreenDetection(activity) }
    }
}
