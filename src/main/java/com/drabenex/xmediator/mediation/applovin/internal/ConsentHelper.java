package com.drabenex.xmediator.mediation.applovin.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Arrays;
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
            var hasAcConsent = hasAcConsent(context, vendorIdValue);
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

    /**
     * Reads the IAB AC string ("version~id.id...") that the CMP stored in the app's default
     * preferences: null without one (or for other versions), else whether the vendor is listed.
     * ConsentUtils.hasAcConsent answers the same from the engine, which is not in the build yet.
     */
    private static Boolean hasAcConsent(Context context, int vendorId) {
        String ac = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString("IABTCF_AddtlConsent", null);
        String[] parts = ac == null ? new String[0] : ac.split("~");
        if (parts.length < 2 || !(parts[0].equals("1") || parts[0].equals("2"))) return null;
        return Arrays.asList(parts[1].split("\\.")).contains(String.valueOf(vendorId));
    }
}
