/*
 * Copies a params map into an Ad Manager request builder as custom targeting, one key per entry,
 * and returns that same builder so calls can chain.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Builds the custom targeting of an Ad Manager request from a placement's params. */
public abstract class RequestBuilders {
    /** Strings and string lists are added as they are, other values as their text; nulls are left out. */
    public static AdManagerAdRequest.Builder applyTargeting(AdManagerAdRequest.Builder builder, Map<String, ?> targeting) {
        // A null map adds nothing, and the builder comes back unchanged.
        if (targeting == null) return builder;
        for (Map.Entry<String, ?> entry : targeting.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Iterable) {
                List<String> values = new ArrayList<>();
                // Each element becomes its String.valueOf text, so a list holding 1 and null is
                // sent as "1" and "null".
                for (Object item : (Iterable<?>) value) values.add(String.valueOf(item));
                builder.addCustomTargeting(entry.getKey(), values);
            } else if (value != null) {
                builder.addCustomTargeting(entry.getKey(), value.toString());
            }
        }
        return builder;
    }
}
