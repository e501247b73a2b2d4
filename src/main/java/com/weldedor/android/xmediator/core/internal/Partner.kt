package com.weldedor.android.xmediator.core.internal

/**
 * Params and an optional bid config for one partner adapter.
 */
internal data class Partner(
    val id: String,
    val name: String,
    val classname: String,
    override val params: Map<String, Any>,
    val bidConfig: Map<String, Any?>?,
    val initTimeout: Long,
    val earlyInit: Boolean,
    val mode: AdFormatType,
) : AdQualitySetting
