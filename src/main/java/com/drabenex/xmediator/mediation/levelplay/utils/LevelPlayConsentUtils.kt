/*
 * Feeds the engine's consent flags to LevelPlay as metadata strings, and its AC consent through
 * setConsent. The vendor id comes from the ironSource Consent's shared acVendorId, so
 * Consent.createFrom must first have run with a usable ac_vendor_id.
 */
package com.drabenex.xmediator.mediation.levelplay.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.Consent
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.unity3d.mediation.LevelPlay
import com.weldedor.android.xmediator.core.api.ConsentUtils

/** Hands the engine's consent to LevelPlay as the ironSource network does to its SDK. */
internal object LevelPlayConsentUtils {

    /** Do-not-sell and child-directed go in before init; a null value leaves the SDK's own. */
    fun setupConsentBeforeInit(consent: Consent) {
        // The AC consent is pushed first, so the pre-init setup sends it too.
        updateConsentAfterInit()
        consent.doNotSell?.let { LevelPlay.setMetaData("do_not_sell", it.toString()) }
        consent.isChildDirected?.let {
            LevelPlay.setMetaData("is_child_directed", it.toString())
            // Child-directed also sets the device id opt-out to the same value, so true sends
            // "true" for both keys.
            LevelPlay.setMetaData("is_deviceid_optout", it.toString())
        }
    }

    /** The user's consent (the AC consent of the vendor id the params named) is refreshed before each ad. */
    fun updateConsentAfterInit() {
        // With no vendor id stored, or a consent answer of null, LevelPlay's consent is left as it
        // was.
        val vendorId = Consent.acVendorId ?: return
        val value = ConsentUtils.hasAcConsent(vendorId)
        XMediatorLogger.debug(Category.levelPlay) { "Setting consent of vendorId: $vendorId with value: $value" }
        value?.let { LevelPlay.setConsent(it) }
    }
}
