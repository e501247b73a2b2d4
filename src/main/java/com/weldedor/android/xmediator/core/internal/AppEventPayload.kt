/*
 * Holds an app event's name, properties and custom flag as an AdSessionBase payload.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties

internal data class AppEventPayload(
    val name: String,
    val properties: CustomProperties?,
    val custom: Boolean?
) : AdSessionBase()
