/*
 * Posts each runnable to the main looper, so it runs later in posting order, even when called from
 * the main thread.
 */
package com.drabenex.android.xmediator.unityproxy.executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs the Unity side's calls on the app's main thread, in the order they were posted. */
object MainThreadExecutor : Executor {
    /**
     * The handler is built on first execute.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
