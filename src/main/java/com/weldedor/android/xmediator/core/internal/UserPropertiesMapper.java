/*
 * Flattens user properties into an AppUserAttributesDto. The DTO holds the user id, install time
 * in seconds, purchase count, total spent, currency code, custom properties and optional
 * attribution properties. The three purchase fields are each null when there is no purchase
 * summary, and the summary is fetched anew for each one.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.CustomProperties;
import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary;
import com.drabenex.xmediator.core.api.entities.UserProperties;

import java.util.Date;
import java.util.Map;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public abstract class UserPropertiesMapper {
    @NotNull
    public static final AppUserAttributesDto toUserData(@NotNull UserProperties userProperties) {
        userProperties.getClass();
        Date installDate;
        InAppPurchaseSummary purchaseSummary;
        InAppPurchaseSummary purchaseSummary2;
        InAppPurchaseSummary purchaseSummary3;
        Map<String,Object> all;
        Map all2;


        String userId = userProperties.getUserId();
        // Blank ids such as "   " are sent as null, just like missing ones.
        if (userId != null && !StringsKt.isBlank(userId)) {
        } else {
            userId = null;
        }

        installDate = userProperties.getInstallDate();
        // Epoch milliseconds are integer-divided to whole seconds; for example, 1700000000999
        // becomes 1700000000.
        Long d = installDate != null ? installDate.getTime() / 1000L : null;

        purchaseSummary = userProperties.getPurchaseSummary();
        Integer numberOfPurchases = purchaseSummary != null ? purchaseSummary.getNumberOfPurchases() : null;

        purchaseSummary2 = userProperties.getPurchaseSummary();
        Double totalAmountSpent = purchaseSummary2 != null ? purchaseSummary2.getTotalAmountSpent() : null;

        purchaseSummary3 = userProperties.getPurchaseSummary();

        String currencyCodeStr = purchaseSummary3 != null ? purchaseSummary3.getCurrencyCode() : null;


        // Custom properties are read without a null check, unlike attribution, whose absence maps
        // to null.
        all = userProperties.getCustomProperties().getAll();
        CustomProperties attribution = userProperties.getAttribution$com_weldedor_android_xmediator_core();
        all2 = attribution != null ? attribution.getAll() : null;

        return new AppUserAttributesDto(userId, d, numberOfPurchases, totalAmountSpent, currencyCodeStr, all, all2);
    }
}
