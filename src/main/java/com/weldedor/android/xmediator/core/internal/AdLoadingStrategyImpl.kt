/*
 * Loads an interstitial adapter for a waterfall instance by passing the instance's params, the
 * application and the weak activity reference to adapterManager, and returns its Either of load
 * error or adapter unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

internal class AdLoadingStrategyImpl : AdLoadable<InterstitialAdapter> {
    override suspend fun load(
        adapterManager: AppAdQualityInitializer, 
        instance: WaterfallAdapterConfiguration, 
        context: Application, 
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = adapterManager.loadInterstitialAdapter(instance.params, context, activity)
    
}
