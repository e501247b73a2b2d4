package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/** A loaded ad as a load hands it over: the adapter that loaded it and the placement's load result. */
internal interface AdTypeDefinition {
    val loadable: Loadable

    val config: InternalLoadResult

    /** The adapter to show when the one of [loadable] can no longer. */
    fun getFallback(): Loadable
}
