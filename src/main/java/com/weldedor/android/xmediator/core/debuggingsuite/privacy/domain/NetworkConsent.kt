/*
 * Identifies one network by id and name, with an optional vendor id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

internal data class NetworkConsent(
    val networkId: String,
    val vendorId: Int?,
    val name: String
)
