/*
 * Both calls suspend and report failure as an AdapterLoadError inside the Either instead of
 * throwing. initialize yields Unit on success. Only initialize receives the activity, and it is
 * weakly held.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/** A network entry class, created by name from the server config, that initializes its SDK. */
interface InitializableNetwork {
    suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean>

    suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit>
}
