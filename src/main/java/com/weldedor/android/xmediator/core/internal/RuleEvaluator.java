/*
 * Decides whether a capping rule applies to a request, logging each decision under the capping
 * tag. evaluate first checks the rule's target: a null ad-type set accepts any type, and a
 * non-null ad-space set rejects any id not listed, including a null one. A rule that passes its
 * target and has no conditions matches outright. Otherwise every condition must hold for the
 * metric value in the loader's map, where a missing metric is read as NoMetricValue. The first
 * failing condition ends evaluation with NO_MATCH.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RuleEvaluator {
    /**
     * Source of the current metric values; evaluate reads its loadedAds map, keyed by metric, for
     * each condition.
     */
    public final AdCacheLoader adCache;

    public RuleEvaluator(@NotNull AdCacheLoader adCacheLoader) {
        adCacheLoader.getClass();
        this.adCache = adCacheLoader;
    }

    public static final String describeConditionMatch(Rule rule, Condition condition, MetricsResult metricsResult) {
        return "Condition of rule " + rule.id + " with metric " + condition.metric.id + " matches " + metricsResult + " by " + condition.predicate;
    }

    public static final String describeMatch(Rule rule) {
        return MessageFormatter.format(new StringBuilder("Rule "), rule.id, " matches.");
    }

    public static final String describeNonMatch(Rule rule, AdType adType, String sessionId) {
        return "Rule " + rule.id + " with target " + rule.target + " does not apply to " + adType + ", adSpace " + sessionId;
    }

    public static final String describeAlwaysApplies(Rule rule) {
        return MessageFormatter.format(new StringBuilder("Rule "), rule.id, " always applies by having no conditions");
    }

    public static final String describeConditionMismatch(Rule rule, Condition condition, MetricsResult metricsResult) {
        return "Rule " + rule.id + " with metric " + condition.metric.id + " doesn't match " + metricsResult + " by " + condition.predicate;
    }

    @NotNull
    public final RuleMatchResult evaluate(@NotNull Rule rule, @NotNull AdType adType, @Nullable String sessionId) {
        rule.getClass();
        adType.getClass();
        RuleTarget target = rule.target;
        Set<AdType> adTypes = target.adTypes;
        // For example, a target of {BANNER} with adType REWARDED gives false, and a null set gives
        // true for any type.
        boolean typeMatches = adTypes != null ? adTypes.contains(adType) : true;
        boolean spaceExcluded = false;
        if (typeMatches) {
            Set<String> adSpaces = target.adSpaces;
            // A null adSpaces means no space restriction. Otherwise a null id is excluded and a
            // non-null id must be listed; for example, spaces {"main"} with "menu" is excluded.
            spaceExcluded = adSpaces == null ? false : (sessionId != null ? !adSpaces.contains(sessionId) : true);
        }
        // A target mismatch is logged only at debug level, unlike the other outcomes, which are
        // logged at info.
        if (!typeMatches || spaceExcluded) {
            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String str = CappingLogTags.cappingTag;
            xMediatorLogger.debug_brL6HTI(str, () -> describeNonMatch(rule, adType, sessionId));
            return RuleMatchResult.NO_MATCH;
        }

        // An empty condition list makes a rule that passed its target match unconditionally.
        if (rule.conditions.isEmpty()) {
            XMediatorLogger xMediatorLogger2 = XMediatorLogger.INSTANCE;
            Category.Companion companion2 = Category.Companion;
            String str2 = CappingLogTags.cappingTag;
            xMediatorLogger2.info_brL6HTI(str2, () -> describeAlwaysApplies(rule));
            return RuleMatchResult.MATCH;
        }

        ArrayList conditions = rule.conditions;
        for (Object conditionObj : conditions) {
            com.weldedor.android.xmediator.core.internal.Condition condition = (com.weldedor.android.xmediator.core.internal.Condition) conditionObj;
            AdCacheLoader adCacheLoader = (AdCacheLoader) this.adCache;
            adCacheLoader.getClass();
            Metric metric = condition.metric;

            // Values are looked up when evaluate runs, so the result reflects the loader's map as
            // it stands at that moment.
            MetricsResult result = (MetricsResult) adCacheLoader.loadedAds.get(metric);

            if (result == null) {
                // A missing metric is not skipped: NoMetricValue is still tested against the
                // predicate, and its own matches method decides.
                result = NoMetricValue.INSTANCE;
            }
            MetricsResult checkedResult = result;

            // Conditions combine with AND and evaluation stops at the first failure, so later
            // conditions are neither checked nor logged.
            if (!checkedResult.matches(condition.predicate)) {
                XMediatorLogger xMediatorLogger3 = XMediatorLogger.INSTANCE;
                Category.Companion companion3 = Category.Companion;
                String str3 = CappingLogTags.cappingTag;
                xMediatorLogger3.info_brL6HTI(str3, () -> describeConditionMismatch(rule, condition, checkedResult));
                return RuleMatchResult.NO_MATCH;
            }

            XMediatorLogger xMediatorLogger4 = XMediatorLogger.INSTANCE;
            Category.Companion companion4 = Category.Companion;
            String str4 = CappingLogTags.cappingTag;

            xMediatorLogger4.debug_brL6HTI(str4, () -> describeConditionMatch(rule, condition, checkedResult));
        }

        XMediatorLogger xMediatorLogger5 = XMediatorLogger.INSTANCE;
        Category.Companion companion5 = Category.Companion;
        String str5 = CappingLogTags.cappingTag;

        // Reached only after every condition has matched.
        xMediatorLogger5.info_brL6HTI(str5, () -> describeMatch(rule));
        return RuleMatchResult.MATCH;
    }
}
