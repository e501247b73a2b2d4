/*
 * A single-method interface, so a Kotlin lambda can stand in as the reporter.
 */
package com.weldedor.android.xmediator.core.internal

/** Reports an init failure and the fallback, if any, that replaced the backend's answer. */
internal fun interface ErrorReporter {
    fun report(message: String, cause: String?)
}
