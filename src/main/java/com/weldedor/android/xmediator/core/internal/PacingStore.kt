/*
 * isWaiting and put both go by clock(), so an implementation must use one clock for both.
 */
package com.weldedor.android.xmediator.core.internal

/** Pacing windows by placement id, timed by the store's own clock in milliseconds. */
interface PacingStore {
    /**
     * Null when the placement has no window.
     */
    fun get(placementId: String): Pacing?
    /** Whether the window is still open: the clock has not reached its end. */
    fun isWaiting(pacing: Pacing): Boolean
    fun clock(): Long
    /** Opens a window of [pacingTimeout] milliseconds from now. */
    fun put(placementId: String, pacingTimeout: Long)
}
