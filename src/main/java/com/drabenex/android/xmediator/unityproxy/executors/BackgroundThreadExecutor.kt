package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Hands the SDK's answers to the Unity side off the main thread: one daemon thread, so the
 * callbacks reach Unity in the order they were given.
 */
object BackgroundThreadExecutor : Executor by Executors.newSingleThreadExecutor({ runnable ->
    Thread(runnable, "xmediator-unity-proxy").apply { isDaemon = true }
})
