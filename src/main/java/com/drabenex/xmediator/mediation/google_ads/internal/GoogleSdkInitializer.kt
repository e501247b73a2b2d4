/*
 * Wraps the SDK's callback-style start in a suspend call and records success in a process-wide
 * volatile flag, which the networks' isInitialized reports.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.MobileAds
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Starts the Google Mobile Ads SDK once for all the Google networks. */
object GoogleSdkInitializer {
    @Volatile
    var isInitialized: Boolean = false
        private set

    suspend fun initialize(context: Context, initParams: GoogleInitParams): Either<AdapterLoadError, Unit> {
        if (isInitialized) return success(Unit)
        // Suspends until the SDK's completion callback fires. The flag is set only after that, so
        // a start that is cancelled or still pending leaves it false.
        suspendCancellableCoroutine { continuation ->
            MobileAds.initialize(context) { continuation.resume(Unit) }
        }
        isInitialized = true
        // The consent is only logged here; the start itself does not use it.
        XMediatorLogger.info(Category(LogTags.tag)) { "Google Mobile Ads initialized (consent: ${initParams.consentState})" }
        return success(Unit)
    }
}
