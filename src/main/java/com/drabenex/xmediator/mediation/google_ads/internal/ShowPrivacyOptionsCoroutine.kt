/*
 * Suspends while Google's User Messaging Platform shows the privacy options form, then returns the
 * provider's result.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleUMPCMPProvider
import com.google.android.ump.UserMessagingPlatform

/**
 * handleFormResult receives the error as given, including the success case.
 */
internal suspend fun showPrivacyOptions(activity: Activity, umpProvider: XMediatorGoogleUMPCMPProvider) =
    wrapCallback { continuation ->
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { error ->
            continuation.resume(umpProvider.handleFormResult(error))
        }
    }
