/*
 * Both entry points take the same host activity, app key, settings and two callbacks. One callback
 * receives the init result and the other the mediation result.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult

/** The init entry points MediationInitializer offers XMediatorAds. */
internal interface InitializerContract {
    fun start(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        onComplete: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    )

    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        onComplete: (InitResult) -> Unit,
        onMediationResult: (MediationResult) -> Unit,
    )
}
