/*
 * Converts error reports to and from JSON objects. toJson writes required fields with put and
 * optional ones with putOpt, so null fields are left out. fromJson reads the fields back: it
 * requires id and type, takes the caller's timestamp when none is stored, and turns empty fallback
 * strategy and thread name strings into null. Toggles map to a JSON array and back to a string
 * set, and A/B tests map to an array of objects and back to a list.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventJsonMapper {

    public static final JSONObject toJson(ErrorReport2 errorReport2) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("id", errorReport2.id);
        jSONObject.put("timestamp_seconds", errorReport2.timestamp);
        jSONObject.put("type", errorReport2.type);
        jSONObject.putOpt("threads_count", errorReport2.threadCount);
        jSONObject.putOpt("component", errorReport2.component);
        jSONObject.putOpt("message", errorReport2.message);
        jSONObject.putOpt("stacktrace", errorReport2.stacktrace);
        // Toggles are written as a JSON array of their values; a null collection leaves the key
        // out.
        jSONObject.putOpt("toggles", errorReport2.toggles != null ? new JSONArray(errorReport2.toggles) : null);
        JSONArray abTestsJson = null;
        Iterable<ABTest2> iterable = errorReport2.abTests;
        if (iterable != null) {
            JSONArray jSONArray = new JSONArray();
            for (ABTest2 aBTest2 : iterable) {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("id", aBTest2.getId());
                jSONObject2.put("type", aBTest2.getType());
                jSONObject2.put("name", aBTest2.getName());
                jSONObject2.put("group", aBTest2.getGroup());
                jSONArray.put(jSONObject2);
            }
            abTestsJson = jSONArray;
        }
        jSONObject.putOpt("ab_tests", abTestsJson);
        jSONObject.putOpt("fallback_strategy", errorReport2.fallbackStrategy);
        jSONObject.putOpt("thread_name", errorReport2.threadName);
        return jSONObject;
    }

    /**
     * j is the timestamp used when the JSON has no timestamp_seconds key; a missing id or type
     * throws JSONException.
     */
    public static final ErrorReport2 fromJson(JSONObject jSONObject, long j) throws JSONException {
        String id = jSONObject.getString("id");
        id.getClass();
        String type = jSONObject.getString("type");
        type.getClass();
        long optLong = jSONObject.optLong("date", 0L);
        Date date = optLong <= 0 ? null : new Date(optLong);
        long optLong2 = jSONObject.optLong("timestamp_seconds", j);
        // optString returns an empty string rather than null for a missing component, message or
        // stacktrace.
        String optString = jSONObject.optString("component");
        String optString2 = jSONObject.optString("message");
        // Because optInt is boxed here, a missing threads count comes back as 0, not null.
        Integer threadsCount = Integer.valueOf(jSONObject.optInt("threads_count"));
        String optString3 = jSONObject.optString("stacktrace");
        Set parseStringSet = parseStringSet(jSONObject.optJSONArray("toggles"));
        ArrayList arrayList = null;
        JSONArray optJSONArray = jSONObject.optJSONArray("ab_tests");
        if (optJSONArray != null) {
            ArrayList arrayList2 = new ArrayList();
            int length = optJSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                jSONObject2.getClass();
                // Each A/B test needs id, name and group, or JSONException is thrown; a missing
                // type falls back to placement.
                arrayList2.add(new ABTest2(jSONObject2.getLong("id"), Objects.requireNonNull(jSONObject2.optString("type", "placement")), Objects.requireNonNull(jSONObject2.getString("name")), Objects.requireNonNull(jSONObject2.getString("group"))));
            }
            arrayList = arrayList2;
        }
        String optString4 = jSONObject.optString("fallback_strategy");
        optString4.getClass();
        if (optString4.length() <= 0) {
            optString4 = null;
        }
        String optString5 = jSONObject.optString("thread_name");
        optString5.getClass();
        return new ErrorReport2(id, type, optLong2, optString, optString2, threadsCount, optString3, parseStringSet, arrayList, optString4, optString5.length() > 0 ? optString5 : null);
    }

    /**
     * Returns null for a null array. Otherwise it collects each element's string form into a set,
     * so duplicate toggles collapse into one entry.
     */
    public static final Set parseStringSet(JSONArray jSONArray) {
        if (jSONArray == null) {
            return null;
        }
        return SequencesKt.toSet(SequencesKt.map(CollectionsKt.asSequence(RangesKt.until(0, jSONArray.length())),
                index -> optStringAt(jSONArray, (Integer) index)));
    }

    public static final String optStringAt(JSONArray jSONArray, int i) {
        return jSONArray.optString(i);
    }
}
