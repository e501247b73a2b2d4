/*
 * Shows the provider's privacy options form and reports the outcome twice: first through the
 * service's event dispatcher, then through the callback, which gets null on success or the same
 * error on failure.
 */
package com.drabenex.xmediator.core.domain.cmp

import android.app.Activity
import com.drabenex.xmediator.core.domain.core.Either
import java.lang.ref.WeakReference

internal suspend fun showPrivacyForm(
    cmpProvider: CMPProvider,
    activity: Activity,
    cmpService: CMPProviderService,
    callback: (CMPError?) -> Unit
) {
    val weakActivity = WeakReference(activity)
    val apply = activity.application
    when (val result = cmpProvider.showPrivacyOptionsForm(weakActivity, apply)) {
        is Either.Success -> {
            // The ads flag is read only after showPrivacyOptionsForm returns, so it reflects the
            // state at that point.
            cmpService.eventDispatcher
                .notifyConsentResult(CMPConsentResult(
                        CMPConsentResult.Status.PrivacyOptionsUpdated,
                        cmpProvider.canRequestAds(WeakReference(activity), activity.application)
                    )
                )
            callback(null)
        }

        is Either.Error -> {
            cmpService.eventDispatcher
                .dispatchError(result.error)
            callback(result.error)
        }
    }
}
