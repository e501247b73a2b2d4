/*
 * Describes a mediation partner: implementation class, params, optional bid slots per key, init
 * timeout, early-init flag and mode.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

internal data class Partner(
    val id: String,
    val name: String,
    val classname: String,
    override val params: Map<String, Any>,
    val bidConfig: Map<String, List<BidSlot>>?,
    val initTimeout: Long,
    val earlyInit: Boolean,
    val mode: AdFormatType,
) : AdQualitySetting
