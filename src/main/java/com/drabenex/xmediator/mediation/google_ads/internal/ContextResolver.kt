/*
 * Picks the Context that a Google ad loads with, based on the params' activity flag.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.content.Context
import java.lang.ref.WeakReference

/**
 * A collected activity falls back to the given context, so the result is never null.
 */
object ContextResolver {
    /** The context an ad loads with: the activity when the params ask for it and it is still there, else the application. */
    @JvmStatic
    fun resolve(params: GoogleLoadParams, activityRef: WeakReference<out Context>, context: Context): Context =
        (if (params.useActivityContext) activityRef.get() else null) ?: context
}
