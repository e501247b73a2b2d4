/*
 * Contract for one log output: initialised before use, fed lines, cancelled when replaced.
 */
package com.drabenex.xmediator.core.utils.logging

/** A log output: logcat, a remote endpoint, ... */
internal interface Logger {
    suspend fun init()
    fun log(timestamp: Long?, category: Category, level: Level, message: String)
    fun cancel()
}
