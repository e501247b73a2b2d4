/*
 * Maps a boolean onto the trigger task: true resumes it and false pauses it.
 */
package com.weldedor.android.xmediator.core.internal

internal class ToggleStateLambda(private val callback: TriggerTask) {
    suspend operator fun invoke(active: Boolean) {
        if (active) {
            callback.resume()
        } else {
            callback.pause()
        }
    }
}
