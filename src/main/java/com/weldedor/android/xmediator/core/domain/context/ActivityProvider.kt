/*
 * A single-method interface, so a lambda can act as a provider; null means no activity is
 * available.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/** Gives the activity that ads and networks should use now, if any. */
fun interface ActivityProvider {
    fun provide(): Activity?
}
