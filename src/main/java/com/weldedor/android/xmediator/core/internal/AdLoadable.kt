/*
 * Each format implements load to give its own adapter type T, and the error type comes first in
 * the Either.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/** Creates the adapter of one ad format for a waterfall instance through its network's facade. */
internal interface AdLoadable<T : Loadable> {
    /**
     * The activity comes as a WeakReference, so a pending load doesn't keep a finished activity
     * alive, and implementations must cope with the reference being cleared.
     */
    suspend fun load(
        creator: AppAdQualityInitializer,
        instance: WaterfallAdapterConfiguration,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, T>
}
