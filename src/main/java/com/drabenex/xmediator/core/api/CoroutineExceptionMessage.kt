/*
 * Builds, only when invoked, the log text for a failed banner coroutine from the exception's
 * string.
 */
package com.drabenex.xmediator.core.api

/** The log line of a coroutine failure that a banner's exception handler caught. */
internal class CoroutineExceptionMessage(private val exception: Throwable) : () -> String {
    override fun invoke(): String = "Banner coroutine failed: $exception"
}
