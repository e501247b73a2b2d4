/*
 * TrackerStateListener is a fun interface, so a Kotlin lambda can serve as the listener.
 */
package com.weldedor.android.xmediator.core.internal

/** Where a banner impression tracker stands. */
enum class TrackerState { Created, Finished }

/** Told the tracker's new state (ShownStateLambda). */
fun interface TrackerStateListener {
    fun onStateChanged(state: TrackerState)
}
