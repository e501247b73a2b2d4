package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.cmp.CMPProvider
import java.lang.ref.WeakReference

/** One CMP automation run: the activity and application it runs in, its provider and the host's consent. */
internal class ConsentRequest(
    val activityRef: WeakReference<Activity>,
    val application: Application,
    val provider: CMPProvider,
    val consentInformation: ConsentInformation,
)
