package com.drabenex.xmediator.core.domain.adquality.domain.entities

/** Watches one ad; the adapter lets it wrap the network's listener and asks it before showing. */
interface AdQualityAdMonitor {
    /** Starts watching; returns the listener the adapter must set on the network's ad. */
    fun start(listener: AdQualityAdMonitorListener, ad: Any): Any

    /** A replacement ad to show instead of the watched one, if the service has one. */
    val adToShow: Any?

    fun canShow(): Boolean
}
