/*
 * Turns domain evidence items into UI models of the same shape, so the health-check screen can
 * show evidence without depending on the domain types. Each UI subtype carries a count plus its
 * own optional text fields. toEvidenceItemUI picks the UI subtype that matches the domain subtype
 * and copies its fields across unchanged. The base class implements java.io.Serializable, and
 * every field is an Int or a String.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

import java.io.Serializable

sealed class EvidenceItemUI : Serializable {
    /**
     * Each subtype fills this from its first constructor parameter. Overrides that give no
     * modifier keep the internal visibility, so code outside this module can't read it.
     */
    internal abstract val count: Int

    data class AdapterEvidenceItemUI(
        override val count: Int,
        val adapterName: String,
    ) : EvidenceItemUI()

    /**
     * placementId and the other nullable fields default to null, so callers can leave them out.
     */
    data class AdTypeEvidenceItemUI(
        override val count: Int,
        val adType: String,
        val placementId: String? = null,
    ) : EvidenceItemUI()

    data class UserPropertiesEvidenceItemUI(
        override val count: Int,
        val userId: String? = null,
        val customProperties: String? = null,
    ) : EvidenceItemUI()

    data class EventEvidenceItemUI(
        override val count: Int,
        val eventName: String,
        val eventProperties: String? = null,
    ) : EvidenceItemUI()

    data class PurchaseEvidenceItemUI(
        override val count: Int,
        val purchase: String,
        val price: String? = null,
    ) : EvidenceItemUI()

    /**
     * Carries only the count, with no details.
     */
    data class GenericEvidenceItemUI(
        override val count: Int,
    ) : EvidenceItemUI()
}

fun EvidenceItem.toEvidenceItemUI(): EvidenceItemUI {
    // This is a when expression with no else branch, so these branches must cover every
    // EvidenceItem subtype. Adding a subtype there requires a matching branch here.
    return when (this) {
        is EvidenceItem.AdapterEvidenceItem ->
            EvidenceItemUI.AdapterEvidenceItemUI(
                count = count,
                adapterName = adapterName,
            )

        is EvidenceItem.AdTypeEvidenceItem ->
            EvidenceItemUI.AdTypeEvidenceItemUI(
                count = count,
                adType = adType,
                placementId = placementId,
            )

        is EvidenceItem.UserPropertiesEvidenceItem ->
            EvidenceItemUI.UserPropertiesEvidenceItemUI(
                count = count,
                userId = userId,
                customProperties = customProperties,
            )

        is EvidenceItem.EventEvidenceItem ->
            EvidenceItemUI.EventEvidenceItemUI(
                count = count,
                eventName = eventName,
                eventProperties = eventProperties,
            )

        is EvidenceItem.PurchaseEvidenceItem ->
            EvidenceItemUI.PurchaseEvidenceItemUI(
                count = count,
                purchase = purchase,
                price = price,
            )

        is EvidenceItem.GenericEvidenceItem ->
            EvidenceItemUI.GenericEvidenceItemUI(count = count)
    }
}
