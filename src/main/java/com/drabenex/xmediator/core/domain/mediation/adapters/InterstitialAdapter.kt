/*
 * Base class for interstitial adapters. The public load, show and destroy calls pass through to
 * the abstract onLoad, onShowed and onDestroy hooks. A flag is set just before onLoad runs, and
 * destroy checks it, so onDestroy runs only if load was called. Exceptions thrown by onShowed are
 * logged and reported to showListener as a ShowFailed error instead of being thrown. Each log line
 * carries a random per-instance id.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.toIdString
import com.weldedor.android.xmediator.core.internal.ExceptionMessageFormatter
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

abstract class InterstitialAdapter : Loadable, Showable {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * This is atomic so that a load on one thread is visible to destroy on another. Nothing ever
     * clears it once it is set.
     */
    private val loadRequested = AtomicBoolean(false)
    private val instanceId: String = toIdString(UUID.randomUUID())

    override fun load() {
        loadRequested.set(true)
        onLoad()
    }

    override fun destroy() {
        if (loadRequested.get()) {
            onDestroy()
        }
    }

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (e: Exception) {
            logWarning { ExceptionMessageFormatter.appendMessage(e, StringBuilder("Show exception: ")) }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "show_exception"))
        }
    }

    abstract fun onLoad()
    abstract fun onShowed(activity: Activity)
    abstract fun onDestroy()

    private fun logWarning(messageProvider: () -> String) =
        XMediatorLogger.warning { "(InterstitialAdapter: $instanceId) " + messageProvider() }
}
