/*
 * Holds consent and privacy values that Gson maps to and from the snake_case JSON keys named in
 * each annotation. Every field is nullable and defaults to null, and gdprApplies is an Int rather
 * than a Boolean.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ConsentData(
    @SerializedName("has_user_consent")
    val hasUserConsent: Boolean? = null,
    @SerializedName("do_not_sell")
    val doNotSell: Boolean? = null,
    @SerializedName("gdpr_applies")
    val gdprApplies: Int? = null,
    @SerializedName("consent_string")
    val consentString: String? = null,
    @SerializedName("us_privacy_string")
    val usPrivacyString: String? = null,
    @SerializedName("is_child_directed")
    val isChildDirected: Boolean? = null,
    @SerializedName("additional_consent_string")
    val additionalConsentString: String? = null,
    @SerializedName("gpp_string")
    val gppString: String? = null,
    @SerializedName("gpp_section_id")
    val gppSectionId: String? = null,
) {
    companion object
}
