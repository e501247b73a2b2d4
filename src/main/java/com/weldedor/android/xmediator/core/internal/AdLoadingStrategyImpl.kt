package com.weldedor.android.xmediator.core.internal

import android.app.Application
import java.lang.ref.WeakReference

internal class AdLoadingStrategyImpl : AdLoadable {
    /**
     * Always loads through the interstitial adapter, whatever format the instance has.
     */
    override suspend fun invoke(
        adapterManager: AdapterCreator, 
        instance: WaterfallInstance, 
        context: Application, 
        activity: WeakReference<*>?
    ): Any = adapterManager.loadInterstitialAdapter(instance.params, context, activity)
    
}
