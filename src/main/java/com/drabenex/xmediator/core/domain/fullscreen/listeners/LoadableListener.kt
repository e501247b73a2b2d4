/*
 * Implementers supply onLoaded(info) and onFailedToLoad; the other two onLoaded forms wrap their
 * argument, so onLoaded("c1") calls onLoaded(AdapterLoadInfo("c1")).
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** What an adapter tells the engine about its load. */
interface LoadableListener {
    fun onLoaded(info: AdapterLoadInfo)

    fun onLoaded(creativeId: String?) = onLoaded(AdapterLoadInfo(creativeId))

    fun onLoaded() = onLoaded(AdapterLoadInfo())

    fun onFailedToLoad(error: AdapterLoadError)
}
