/*
 * Turns a loosely typed configuration map into PostbidParams, or into an InvalidConfiguration
 * error when the ad unit id is missing or is not a string. Optional values are read leniently:
 * text values through toString, flags through Boolean.parseBoolean, and the lep map filtered down
 * to its string values.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public abstract class ApplovinConfigParser {
    public static Either<AdapterLoadError, PostbidParams> parseConfig(Map map) {
        String adSpace;
        boolean maxEnableAutorefresh;
        boolean enableAutorefresh;
        Object adUnitIdValue = map.get("adunit_id");
        // Only a String is accepted here, so a number stored under adunit_id is treated like a
        // missing key and produces the error.
        if (!(adUnitIdValue instanceof String)) {
            adUnitIdValue = null;
        }
        String adUnitId = (String) adUnitIdValue;
        if (adUnitId == null) {
            return (Either) EitherKt.error(AdapterLoadError.InvalidConfiguration.INSTANCE);
        }
        Object adSpaceValue = map.get("adapter_ad_space");
        String apsSlotId = null;
        if (adSpaceValue == null) {
            adSpace = null;
        } else {
            // Unlike the ad unit id, any non-null value is converted with toString, so a numeric
            // ad space such as 42 becomes "42".
            adSpace = adSpaceValue.toString();
        }
        Object apsSlotIdValue = map.get("aps_slot_id");
        if (apsSlotIdValue != null) {
            apsSlotId = apsSlotIdValue.toString();
        }
        Object maxEnableAutorefreshValue = map.get("adapter_max_enable_autorefresh");
        boolean fixAutorefreshDisabled = false;
        if (maxEnableAutorefreshValue == null || maxEnableAutorefreshValue.toString() == null) {
            maxEnableAutorefresh = false;
        } else {
            // parseBoolean returns true only for "true" in any letter case; values such as "yes"
            // or "1" give false.
            maxEnableAutorefresh = Boolean.parseBoolean(maxEnableAutorefreshValue.toString());
        }
        Object enableAutorefreshValue = map.get("enable_autorefresh");
        if (enableAutorefreshValue == null || enableAutorefreshValue.toString() == null) {
            enableAutorefresh = false;
        } else {
            enableAutorefresh = Boolean.parseBoolean(enableAutorefreshValue.toString());
        }
        // Only the presence of the key matters: an absent key gives true and a present key gives
        // false, whatever its value.
        if (!map.containsKey("adapter_max_fix_autorefresh_disabled")) {
            fixAutorefreshDisabled = true;
        }
        Object lepValue = map.get("lep");
        Map lep = lepValue instanceof Map ? (Map) lepValue : null;
        Map extraParameters;
        if (lep != null) {
            // Keep only the entries whose values are strings.
            Map stringEntries = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) lep.entrySet()) {
                if (entry.getValue() instanceof String) {
                    stringEntries.put(entry.getKey(), entry.getValue());
                }
            }
            // The insertion order of lep is kept, and keys are copied as they are, with no type
            // check.
            extraParameters = new LinkedHashMap(MapsKt.mapCapacity(stringEntries.size()));
            for (Map.Entry entry : (Set<Map.Entry>) stringEntries.entrySet()) {
                extraParameters.put(entry.getKey(), entry.getValue().toString());
            }
        } else {
            extraParameters = MapsKt.emptyMap();
        }
        // Example: {adunit_id: "abc", enable_autorefresh: "TRUE", lep: {a: "x", b: 5}} gives ad
        // unit "abc", a null ad space and slot, autorefresh true (either flag is enough), the fix
        // flag true and extras {a: "x"}.
        return (Either) EitherKt.success(new PostbidParams(adUnitId, adSpace, apsSlotId, maxEnableAutorefresh || enableAutorefresh, fixAutorefreshDisabled, extraParameters));
    }
}
