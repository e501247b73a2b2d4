/*
 * Carries optional user data given by the host app. attribution is internal and can be set after
 * construction. It is not a constructor parameter, but toString still prints it.
 */
package com.drabenex.xmediator.core.api.entities

import java.util.Date

/** What the host app tells about its user; attribution comes from MMP plugins. */
public class UserProperties(
    public val userId: String? = null,
    public val installDate: Date? = null,
    public val purchaseSummary: InAppPurchaseSummary? = null,
    public val customProperties: CustomProperties = CustomProperties(),
) {
    internal var attribution: CustomProperties? = null

    override fun toString(): String =
        "UserProperties(userId=$userId, installDate=$installDate, purchaseSummary=$purchaseSummary, " +
            "customProperties=$customProperties, attribution=$attribution)"
}
