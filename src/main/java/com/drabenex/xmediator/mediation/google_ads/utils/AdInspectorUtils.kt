/*
 * Wraps the Google Mobile Ads ad inspector so callers get a plain Runnable on close instead of the
 * SDK's listener.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.internal.LogTags
import com.google.android.gms.ads.MobileAds

/** Opens the Google Mobile Ads ad inspector; [onClosed] runs when it closes. The debugging suite calls it by name. */
fun openAdInspector(context: Context, onClosed: Runnable) {
    MobileAds.openAdInspector(context) { error ->
        error?.let { XMediatorLogger.warning(Category(LogTags.tag)) { "Ad inspector closed with error: $it" } }
        // Runs on every close, with or without an error, after any error has been logged as a
        // warning.
        onClosed.run()
    }
}
