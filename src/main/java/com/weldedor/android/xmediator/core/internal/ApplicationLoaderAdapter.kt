/*
 * Loads a rewarded adapter for a waterfall entry by passing the entry's params, the application
 * and the weak activity reference to the creator's loadRewardedAdapter.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

internal class ApplicationLoaderAdapter : AdLoadable<RewardedAdapter> {
    /**
     * Returns the creator's Either as is; no mapping or error handling happens here.
     */
    override suspend fun load(creator: AppAdQualityInitializer, instance: WaterfallAdapterConfiguration, application: Application, reference: WeakReference<Activity>): Either<AdapterLoadError, RewardedAdapter> {
        return creator.loadRewardedAdapter(instance.params, application, reference)
    }
}
