package com.weldedor.android.xmediator.core.internal

/** IAB consent values a CMP left in the app's shared preferences (TCF, US privacy, GPP); null when absent. */
internal data class CmpConsent(
    val gdprApplies: Int? = null,
    val tcString: String? = null,
    val additionalConsentString: String? = null,
    val usPrivacyString: String? = null,
    val gppString: String? = null,
    val gppSectionId: String? = null,
)
