/*
 * Converts user properties, with their nested purchase summary and custom properties, between the
 * SDK's types and DTOs that keep the install date as epoch milliseconds. Each DTO has a to-method
 * toward the SDK and a companion from for the way back, and nested values are converted only when
 * present.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.api.entities.CustomProperties
import java.util.Date

/** User properties as the Unity side holds them; the install date in epoch millis. */
class UserPropertiesDto(
    val userId: String?,
    val installDateMillis: Long?,
    val purchaseSummary: InAppPurchaseSummaryDto?,
    val customProperties: CustomPropertiesDto?,
) {
    /**
     * A null install date stays null, and null custom properties become an empty CustomProperties;
     * an install date of 0 millis becomes the epoch start.
     */
    internal fun toUserProperties(): UserProperties = UserProperties(
        userId = userId,
        installDate = installDateMillis?.let { Date(it) },
        purchaseSummary = purchaseSummary?.toInAppPurchaseSummary(),
        customProperties = customProperties?.toCustomProperties() ?: CustomProperties(),
    )

    companion object {
        // Custom properties go to their converter without a null check, unlike the purchase
        // summary.
        internal fun from(userProperties: UserProperties): UserPropertiesDto = UserPropertiesDto(
            userId = userProperties.userId,
            installDateMillis = userProperties.installDate?.time,
            purchaseSummary = userProperties.purchaseSummary?.let { InAppPurchaseSummaryDto.from(it) },
            customProperties = CustomPropertiesDto.from(userProperties.customProperties),
        )
    }
}

/** The user's purchases so far, as the Unity side knows them. */
class InAppPurchaseSummaryDto(
    val numberOfPurchases: Int?,
    val totalAmountSpent: Double?,
    val currencyCode: String?,
) {
    /**
     * All three fields pass through unchanged, nulls included.
     */
    internal fun toInAppPurchaseSummary() = InAppPurchaseSummary(numberOfPurchases, totalAmountSpent, currencyCode)

    companion object {
        internal fun from(summary: InAppPurchaseSummary) =
            InAppPurchaseSummaryDto(summary.numberOfPurchases, summary.totalAmountSpent, summary.currencyCode)
    }
}
