package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.UserProperties

/** What the settings request sends: the test and verbose flags, user properties, app details and device. */
internal data class ConsentSnapshot(
    val isTest: Boolean,
    val isVerbose: Boolean,
    val targeting: UserProperties,
    val context: AppDetails,
    val device: Device,
)
