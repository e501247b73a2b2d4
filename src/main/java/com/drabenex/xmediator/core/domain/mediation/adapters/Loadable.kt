/*
 * An adapter's load reports through loadListener, which may be null. Because load and destroy
 * return nothing, the outcome of a load arrives through that listener's callbacks.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

/** An ad that an adapter loads for the engine. */
interface Loadable {
    var loadListener: LoadableListener?

    fun load()

    fun destroy()

    /** Embedded ads (banners) are ready once loaded; fullscreen adapters answer for themselves. */
    fun isReady(): Boolean = true
}
