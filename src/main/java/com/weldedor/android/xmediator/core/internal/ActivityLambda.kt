/*
 * Wraps one call that hands the stored activity to presenter.initialize, suspending until it
 * returns.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity

internal class ActivityLambda(
    private val presenter: MediationInitializer,
    private val activity: Activity,
) {
    suspend operator fun invoke() {
        presenter.initialize(activity)
    }
}
