/*
 * Loads a native ad adapter for one waterfall entry by passing the entry's params, the application
 * and the weak activity reference to adapterCreator.loadNativeAdapter and returning its result
 * unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import java.lang.ref.WeakReference

internal class AdLoader4 : AdLoadable<NativeAdapter> {

    /**
     * Only instance.params is read from the configuration.
     */
    override suspend fun load(
        adapterCreator: AppAdQualityInitializer,
        instance: WaterfallAdapterConfiguration,
        application: Application,
        activityWeak: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> = adapterCreator.loadNativeAdapter(instance.params, application, activityWeak)
}
