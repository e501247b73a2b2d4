/*
 * A suspendable callable that runs shared preparation and then passes the activity, the settings
 * and both callbacks on to the mediation initializer.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitSettings

/** Runs the shared pre-initializer twice, then starts the mediation SDK. */
internal class InitializeSdkLambda3 (
    private val sdk: MediationInitializer,
    private val activity: Activity,
    private val settings: InitSettings,
    private val onSuccess: (MediationSdkResult) -> Unit,
    private val onFailure: (MediationSdkResultError) -> Unit,
) {
    suspend operator fun invoke() {
        InternalServices.preInitializer.run()
        InternalServices.preInitializer.run()
        // Runs only after both pre-initializer calls have returned. The outcome comes back through
        // the stored callbacks, not through a return value.
        sdk.startMediation(activity, settings, onSuccess, onFailure)
    }
}
