/*
 * Posts to the main looper and there registers a process-lifecycle observer that writes each event
 * as a debug line under APP-LIFECYCLE.
 */
package com.drabenex.xmediator.core.utils.logging

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner

private val appLifecycleCategory = Category("APP-LIFECYCLE")

/** Logs the app's process lifecycle events (foreground, background, ...). */
class AppLifecycleLogger {

    fun subscribeToLifecycleEvents() {
        // Lifecycle observers must be added on the main thread.
        Handler(Looper.getMainLooper()).post {
            // Every call registers another observer, so calling twice logs each event twice.
            ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
                XMediatorLogger.debug(appLifecycleCategory) { "App lifecycle event: $event" }
            })
        }
    }
}
