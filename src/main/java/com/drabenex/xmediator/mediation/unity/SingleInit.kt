/*
 * Tracks the game id the Unity Ads SDK was initialized with. Callers check isInitializedFor before
 * starting an init and record the params with wasInitializedWith. A later, different game id is
 * then refused rather than initialized again.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** Remembers the params Unity Ads was initialized with; the SDK takes one game id per process. */
internal class SingleInit {
    /**
     * Volatile, so a write on one thread is seen by checks on others. The check and the write are
     * still separate, unsynchronized steps.
     */
    @Volatile
    private var initParams: UnityInitParams? = null

    /**
     * False before any init, true for the game id already initialized, ReInitialization for
     * another game id.
     */
    fun isInitializedFor(params: UnityInitParams): Either<AdapterLoadError, Boolean> {
        val last = initParams ?: return false.success()
        return if (last.gameId == params.gameId) true.success() else AdapterLoadError.ReInitialization.error()
    }

    fun wasInitializedWith(params: UnityInitParams) {
        initParams = params
    }
}
