package com.weldedor.android.xmediator.core.internal

/** What the CMP automation run ended with, and the CMP that ran it when one was found. */
internal data class CmpAutomationResult(
    val cmpVendorResult: CmpStatus,
    val cmpName: String? = null,
    val cmpVersion: String? = null,
    val canRequestAds: Boolean? = null,
)
