/*
 * A native adapter loads like the other adapters. render then suspends and returns either an
 * AdapterShowError or the rendered view with the set of components it filled. Showing events go
 * through showListener.
 */
package com.drabenex.xmediator.core.domain.native_

import com.drabenex.xmediator.core.api.NativeView
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

interface NativeAdapter : Loadable {
    var showListener: AdapterShowListener?

    /** Renders the loaded ad into the app's [view]. */
    suspend fun render(view: NativeView, adSpace: String?): Either<AdapterShowError, NativeAdapterView>
}
