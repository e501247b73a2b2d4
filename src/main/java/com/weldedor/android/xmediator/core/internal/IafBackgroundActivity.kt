/*
 * These top-level helpers drive the shared launch state held on IAFBackgroundActivity.
 * prepareForLaunch has to run first: it clears the resumed and finished flags and installs a new
 * completion, so later waits never see values from an earlier launch. Callers then suspend in
 * awaitActivityFinished or awaitReady, and onSequenceFinished marks the activity as resumed.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf.IAFBackgroundActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first

suspend fun awaitActivityFinished() {
    LogHelper.logDebug("IAFBackgroundActivity") { "#awaitActivityFinished()" }
    // This suspends until the flow holds true, and it returns at once if the flow already holds
    // true.
    IAFBackgroundActivity._activityFinished.first { it }
}

fun onSequenceFinished() {
    LogHelper.logDebug("IAFBackgroundActivity") { "#onSequenceFinished()" }
    IAFBackgroundActivity._activityResumed.value = true
}

fun prepareForLaunch() {
    LogHelper.logDebug("IAFBackgroundActivity") { "#prepareForLaunch()" }
    IAFBackgroundActivity._activityResumed.value = false
    IAFBackgroundActivity._activityFinished.value = false
    // Fresh completion for the next launch sequence
    IAFBackgroundActivity.completion = CompletableDeferred()
}

suspend fun awaitReady() {
    LogHelper.logDebug("IAFBackgroundActivity") { "#awaitReady()" }
    // If no completion has been set, the safe call skips the wait.
    IAFBackgroundActivity.completion?.await()
}

/** IAF logs, as IafFullscreenLoadable and IafFullscreenAdRepository write them. */
internal fun logDebug(tag: String, message: () -> String) = LogHelper.logDebug(tag, message)

internal fun logInfo(tag: String, message: () -> String) = LogHelper.logInfo(tag, message)

internal fun logWarning(tag: String, message: () -> String) = LogHelper.logWarning(tag, message)
