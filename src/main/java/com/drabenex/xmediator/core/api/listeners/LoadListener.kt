/*
 * Load callbacks with no-op defaults. A failure may also pass a LoadResult, or null when there is
 * none.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

/** What an ad tells the app about its load; every callback does nothing unless overridden. */
public interface LoadListener {
    public fun onLoaded(loadResult: LoadResult) {}

    public fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {}
}
