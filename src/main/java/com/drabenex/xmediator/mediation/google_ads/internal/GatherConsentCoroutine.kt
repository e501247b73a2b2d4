/*
 * Suspends until the consent form flow of Google's User Messaging Platform finishes, then returns
 * the provider's result.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider
import com.google.android.ump.UserMessagingPlatform

/**
 * The callback's error is passed on as is, so handleFormResult also handles the success case.
 */
internal suspend fun gatherConsent(activity: Activity, umpProvider: XMediatorGoogleUMPCMPProvider) =
    wrapCallback { continuation ->
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
            continuation.resume(umpProvider.handleFormResult(error))
        }
    }
