package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

/**
 * Picks the first rule from an ordered list whose cached requests can beat a share of the target
 * value.
 */
public final class RuleSelector {

    @NotNull
    public final Function0<Boolean> iafDisabled;

    /**
     * The supplier is read on every call, so its answer may change between selections.
     */
    public RuleSelector(@NotNull Function0<Boolean> iafDisabled) {
        this.iafDisabled = iafDisabled;
    }

    /**
     * Rules are tried in list order and the first match wins; an empty list or no match yields
     * null.
     */
    public final ManifestEntry selectFirst(List<ManifestEntry> rules, Score targetInstanceValue, LinkedHashMap<ItemType, List<CacheRequest>> availableByKey) {
        for (ManifestEntry rule : rules) {
            RuleLogger.logInfo("IAFRuleSelector", () -> tryingRuleMessage(rule));
            ManifestEntry possibleRule = selectRule(rule, targetInstanceValue, availableByKey);
            if (possibleRule != null) {
                return possibleRule;
            }
        }
        return null;
    }

    /**
     * Returns the rule itself when it qualifies, otherwise null; availableByKey is never modified.
     */
    public final ManifestEntry selectRule(
            ManifestEntry rule,
            Score targetInstanceValue,
            LinkedHashMap<ItemType, List<CacheRequest>> availableByKey
    ) {
        // A rule with an empty sequence can never be filled.
        ItemType firstKey = (ItemType) CollectionsKt.firstOrNull(rule.sequence);
        if (firstKey == null) {
            return null;
        }

        // The first item type must have at least one request; later types may be missing without
        // rejecting the rule.
        List<CacheRequest> outerList = availableByKey.get(firstKey);
        if (outerList == null || outerList.isEmpty()) {
            return null;
        }

        // Work on copies so that requests consumed here stay available to other rules
        LinkedHashMap<ItemType, List<CacheRequest>> keyToQueue = new LinkedHashMap<>(MapsKt.mapCapacity(availableByKey.size()));
        for (Map.Entry<ItemType, List<CacheRequest>> entry : availableByKey.entrySet()) {
            keyToQueue.put(entry.getKey(), CollectionsKt.toMutableList(entry.getValue()));
        }

        List<CacheRequest> selectCacheRequest = new ArrayList<>();
        // A type listed twice takes two requests from the same copied queue, so duplicates consume
        // distinct entries.
        for (ItemType key : (List<ItemType>) rule.sequence) {
            List<CacheRequest> queue = keyToQueue.get(key);
            if (queue == null || queue.isEmpty()) continue;

            CacheRequest cacheRequest = CollectionsKt.removeFirstOrNull(queue);
            if (cacheRequest == null) continue;

            selectCacheRequest.add(cacheRequest);
        }

        if (selectCacheRequest.isEmpty()) {
            return null;
        }

        // Without a target value, a rule qualifies only if it does not require one and the
        // disabled flag is false.
        if (targetInstanceValue == null) {
            RuleLogger.logDebug("IAFRuleSelector", RuleSelector::targetValueNullMessage);

            return rule.requireTargetValue || iafDisabled.invoke()
                    ? null
                    : rule;
        }

        // Requests are grouped by placement priority, keeping the order in which each priority
        // first appears.
        LinkedHashMap<Integer, List<CacheRequest>> scores = new LinkedHashMap<>();
        for (CacheRequest cacheRequest : selectCacheRequest) {
            List<CacheRequest> list = scores.get(cacheRequest.instance.placement.priority);
            if (list == null) {
                list = new ArrayList<>();
                scores.put(cacheRequest.instance.placement.priority, list);
            }
            list.add(cacheRequest);
        }

        // Each group's score is the sum of its ecpm values; for example, ecpms 1.5 and 2.0 at
        // priority 3 give Score(3.5, 3).
        List<Score> collect = new ArrayList<>(scores.size());
        for (Map.Entry<Integer, List<CacheRequest>> entry : scores.entrySet()) {
            int priority = entry.getKey();
            List<CacheRequest> selectedRequests = entry.getValue();
            List<Float> ecpms = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedRequests, 10));
            for (CacheRequest request : selectedRequests) {
                Float valueOf = Float.valueOf(request.instance.ecpm);
                ecpms.add(valueOf);
            }
            float priorityValue = CollectionsKt.sumOfFloat(ecpms);
            Score score = new Score(priorityValue, priority);
            collect.add(score);
        }

        // Only the best group is compared against the target, not the sum across all priorities.
        Score possibleValue = (Score) CollectionsKt.maxOrNull_3(collect);
        if (possibleValue == null) {
            return null;
        }

        // The target ecpm is scaled by minValueRatio and keeps its own priority; for example, 4.0
        // with a ratio of 0.5 gives 2.0.
        Score ratioTarget = new Score(targetInstanceValue.ecpm * rule.minValueRatio, targetInstanceValue.priority);

        // A strictly greater score is required; equal values discard the rule.
        if (possibleValue.compareInstanceValue(ratioTarget) > 0) {
            RuleLogger.logInfo("IAFRuleSelector", () -> selectedRuleMessage(rule, possibleValue, ratioTarget));
            return rule;
        }

        RuleLogger.logInfo("IAFRuleSelector", () -> discardedRuleMessage(rule, possibleValue, ratioTarget));

        return null;
    }

    public static final String tryingRuleMessage(ManifestEntry rule) {
        return "Trying to fill rule: " + rule;
    }

    public static final String discardedRuleMessage(ManifestEntry rule, Score possibleValue, Score ratioTarget) {
        return "Discarded rule: " + rule + " because " + possibleValue + " <= " + ratioTarget;
    }

    public static final String targetValueNullMessage() {
        return "Target instance value is null";
    }

    public static final String selectedRuleMessage(ManifestEntry rule, Score possibleValue, Score ratioTarget) {
        return "Selected rule: " + rule + " because " + possibleValue + " > " + ratioTarget;
    }
}
