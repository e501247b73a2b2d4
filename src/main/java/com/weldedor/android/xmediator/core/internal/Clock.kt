/*
 * Injected time source whose now() values callers subtract as milliseconds.
 */
package com.weldedor.android.xmediator.core.internal

/** A source of the current time in milliseconds. */
interface Clock {
    fun now(): Long
}
