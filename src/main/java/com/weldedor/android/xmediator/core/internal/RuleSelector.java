/*
 * Chooses which rule can be filled from the placement-instance pairs available per ad format.
 * selectFirst tries rules in list order and returns the first one that selectRule accepts.
 * selectRule takes at most one pair per sequence entry from copied queues. It groups the taken
 * pairs by instance priority, sums each group's eCPM into a Score, and compares the best Score
 * with the target scaled by the rule's minValueRatio. With no target, a rule passes unless it
 * requires one or iafDisabled returns true.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class RuleSelector {

    @NotNull
    public final Function0<Boolean> iafDisabled;

    public RuleSelector(@NotNull Function0<Boolean> iafDisabled) {
        this.iafDisabled = iafDisabled;
    }

    /**
     * Returns null when the list is empty or no rule qualifies; later rules are not tried once one
     * is accepted.
     */
    public final RuleConfig2 selectFirst(List<RuleConfig2> rules, Score targetInstanceValue, LinkedHashMap<AdFormat2, List<PlacementInstancePair>> availableByKey) {
        for (RuleConfig2 rule : rules) {
            LogHelper.logInfo("IAFRuleSelector", () -> tryingRuleMessage(rule));
            RuleConfig2 possibleRule = selectRule(rule, targetInstanceValue, availableByKey);
            if (possibleRule != null) {
                return possibleRule;
            }
        }
        return null;
    }

    public final RuleConfig2 selectRule(
            RuleConfig2 rule,
            Score targetInstanceValue,
            LinkedHashMap<AdFormat2, List<PlacementInstancePair>> availableByKey
    ) {
        // A rule with an empty sequence is never chosen.
        AdFormat2 firstKey = (AdFormat2) CollectionsKt.firstOrNull(rule.sequence);
        if (firstKey == null) {
            return null;
        }

        // The sequence's first format must have at least one available pair, even if later formats
        // could fill the rest.
        List<PlacementInstancePair> outerList = availableByKey.get(firstKey);
        if (outerList == null || outerList.isEmpty()) {
            return null;
        }

        // Work on copies so that requests consumed here stay available to other rules
        LinkedHashMap<AdFormat2, List<PlacementInstancePair>> keyToQueue = new LinkedHashMap<>(MapsKt.mapCapacity(availableByKey.size()));
        for (Map.Entry<AdFormat2, List<PlacementInstancePair>> entry : availableByKey.entrySet()) {
            keyToQueue.put(entry.getKey(), CollectionsKt.toMutableList(entry.getValue()));
        }

        List<PlacementInstancePair> selectPlacementInstancePair = new ArrayList<>();
        // Each sequence entry takes the head of its format's queue, so a format listed twice takes
        // two different pairs. For example, sequence [itt, itt, rew] with two itt pairs and no rew
        // pair takes both itt pairs and skips rew.
        for (AdFormat2 key : (List<AdFormat2>) rule.sequence) {
            List<PlacementInstancePair> queue = keyToQueue.get(key);
            if (queue == null || queue.isEmpty()) continue;

            PlacementInstancePair cacheRequest = CollectionsKt.removeFirstOrNull(queue);
            if (cacheRequest == null) continue;

            selectPlacementInstancePair.add(cacheRequest);
        }

        if (selectPlacementInstancePair.isEmpty()) {
            return null;
        }

        if (targetInstanceValue == null) {
            LogHelper.logDebug("IAFRuleSelector", RuleSelector::targetValueNullMessage);

            // With no target, taking pairs only shows that the rule can be filled; their value is
            // not compared.
            return rule.requireTargetValue || iafDisabled.invoke()
                    ? null
                    : rule;
        }

        // Pairs with equal instance priority share one bucket, and buckets keep first-seen order.
        LinkedHashMap<Integer, List<PlacementInstancePair>> scores = new LinkedHashMap<>();
        for (PlacementInstancePair cacheRequest : selectPlacementInstancePair) {
            List<PlacementInstancePair> list = scores.get(cacheRequest.getInstance().getInformation().getPriority());
            if (list == null) {
                list = new ArrayList<>();
                scores.put(cacheRequest.getInstance().getInformation().getPriority(), list);
            }
            list.add(cacheRequest);
        }

        List<Score> collect = new ArrayList<>(scores.size());
        for (Map.Entry<Integer, List<PlacementInstancePair>> entry : scores.entrySet()) {
            int priority = entry.getKey();
            List<PlacementInstancePair> selectedRequests = entry.getValue();
            List<Float> ecpms = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedRequests, 10));
            for (PlacementInstancePair request : selectedRequests) {
                Float valueOf = Float.valueOf(request.getInstance().getEcpm());
                ecpms.add(valueOf);
            }
            // For example, priorities 1, 1 and 2 with eCPMs 0.5, 0.3 and 0.9 give Score(0.8, 1)
            // and Score(0.9, 2).
            float priorityValue = CollectionsKt.sumOfFloat(ecpms);
            Score score = new Score(priorityValue, priority);
            collect.add(score);
        }

        // The best bucket is picked by Score's own compareTo, not by eCPM alone.
        Score possibleValue = collect.isEmpty() ? null : java.util.Collections.max(collect);
        if (possibleValue == null) {
            return null;
        }

        // Only the target's eCPM is scaled and its priority is kept. For example, a target eCPM of
        // 2.0 with minValueRatio 0.5 gives Score(1.0, same priority).
        Score ratioTarget = new Score(targetInstanceValue.getEcpm() * rule.minValueRatio, targetInstanceValue.getPriority());

        // The score must be strictly greater; an equal score discards the rule.
        if (possibleValue.compareTo(ratioTarget) > 0) {
            LogHelper.logInfo("IAFRuleSelector", () -> selectedRuleMessage(rule, possibleValue, ratioTarget));
            return rule;
        }

        LogHelper.logInfo("IAFRuleSelector", () -> discardedRuleMessage(rule, possibleValue, ratioTarget));

        return null;
    }

    /**
     * The message builders below are passed lazily, so their text is built only when the logger
     * asks for it.
     */
    public static final String tryingRuleMessage(RuleConfig2 rule) {
        return "Trying to fill rule: " + rule;
    }

    public static final String discardedRuleMessage(RuleConfig2 rule, Score possibleValue, Score ratioTarget) {
        return "Discarded rule: " + rule + " because " + possibleValue + " <= " + ratioTarget;
    }

    public static final String targetValueNullMessage() {
        return "Target instance value is null";
    }

    public static final String selectedRuleMessage(RuleConfig2 rule, Score possibleValue, Score ratioTarget) {
        return "Selected rule: " + rule + " because " + possibleValue + " > " + ratioTarget;
    }
}
