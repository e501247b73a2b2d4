package com.drabenex.xmediator.mediation.applovin.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;
import com.weldedor.android.xmediator.core.api.ConsentUtils;

import java.util.Map;

import kotlin.text.StringsKt;

public abstract class ConsentHelper {
    public static void applyConsent(
            @NonNull Map<String, Object> applovinConfig,
            @NonNull Context context,
            @NonNull String logTag
    ) {
        StringBuilder builder = new StringBuilder();
        builder.append("Setting setHasUserConsent of vendorId:");
        // A vendor id that is missing, not a String or not an integer leaves consent untouched.
        // The log then holds only the prefix.
        var vendorId = applovinConfig.get("ac_vendor_id");
        var resVendorId = vendorId instanceof String ? (String) vendorId : null;
        var intId = resVendorId != null ? StringsKt.toIntOrNull(resVendorId) : null;
        if (intId != null) {
            int vendorIdValue = intId.intValue();
            builder.append(" " + vendorIdValue);
            var hasAcConsent = ConsentUtils.hasAcConsent(vendorIdValue);
            // A null answer means no known consent for this vendor, and the AppLovin setting is
            // left as it was.
            if (hasAcConsent != null) {
                boolean hasUserConsent = hasAcConsent.booleanValue();
                builder.append(" with value: " + hasUserConsent);
                AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, context);
            }
        }
        XMediatorLogger.INSTANCE.debug_brL6HTI(logTag, () -> builder.toString());
    }
}
