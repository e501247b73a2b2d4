/*
 * Turns capping rule configurations into Rule objects. parseRules is the entry point and returns
 * an empty list when capping is toggled off or there are no rules. Each rule then needs an id, a
 * valid target and valid conditions. Each condition needs a known metric with a valid time window,
 * an optional valid matcher and a known operator. Helpers signal failure with null; any failure
 * inside a rule drops that whole rule after a log line, while the other rules are still kept.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public abstract class RuleParsers {
    
    /**
     * Returns null, after a warning, when the name matches no metric key, the window is invalid or
     * a given matcher is invalid; having no matcher is allowed.
     */
    public static Metric parseMetric(RuleConfig3 metricDto) {
        String metricName = metricDto.getName();
        // Case-insensitive lookup of the metric definition by its key
        MetricId metricType = null;
        // The first definition whose key equals the name, ignoring case, wins.
        Iterator iterator = MetricId.allDefinitions.iterator();
        while (iterator.hasNext()) {
            MetricId candidate = (MetricId) iterator.next();
            if (StringsKt.equals(candidate.key, metricName, true)) {
                metricType = candidate;
                break;
            }
        }
        // An unknown metric name rejects the condition, and with it the rule, with a warning
        // naming the metric.
        if (metricType == null) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.unknownMetricMessage(metricDto));
            return null;
        }

        // parseTimespan logs its own warning, so a null here just propagates.
        AbstractStatsSource statsSource = parseTimespan(metricDto.getWindow());
        if (statsSource == null) {
            return null;
        }

        // Only a matcher that is present but unusable rejects the metric; an absent one yields a
        // metric with a null matcher.
        if (metricDto.getMatcher() != null) {
            MetricMatcher matcherType = RuleParsers.parseTarget(metricDto.getMatcher());
            if (matcherType == null) {
                XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.invalidMetricMatcherMessage(metricDto));
                return null;
            }
            return new Metric(metricType, statsSource, matcherType);
        } else {
            return new Metric(metricType, statsSource, null);
        }
    }
    
    public static AbstractStatsSource parseTimespan(TimespanValue timespanValue) {
        if (timespanValue == null) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> "Unknown timespan: null");
            return null;
        }
        // Matched with Locale.ROOT, so "LIFETIME" and "lifetime" both select AllWindow whatever
        // the device language; current_session maps to NoWindow.
        switch (timespanValue.getTimespan().toLowerCase(Locale.ROOT)) {
            case "current_session":
                return NoWindow.INSTANCE;
                
            case "lifetime":
                return AllWindow.INSTANCE;
                
            case "seconds":
                // A seconds window needs a positive value: 30 gives a 30-second rolling window,
                // while null, 0 or -5 are rejected with a warning.
                if (timespanValue.getValue() == null || timespanValue.getValue() <= 0L) {
                    XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.invalidPeriodMessage(timespanValue));
                    return null;
                }
                return RollingWindow.ofSeconds(timespanValue.getValue());
                
            default:
                XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.unknownTimespanMessage(timespanValue));
                return null;
        }
    }

    /**
     * A null target returns null without a warning of its own, leaving the message to parseRule.
     * Unparseable ad type strings are warned about and dropped, and duplicates collapse in the
     * sets.
     */
    public static RuleTarget parseAdTypeTarget(AdFilterConfig targetContextDto) {
        if (targetContextDto == null) {
            return null;
        }
        List<String> adTypes = targetContextDto.getAdTypes();
        Set<AdType> adTypeSet = null;
        if (adTypes != null) {
            List<AdType> validAdTypes = new ArrayList<>();
            
            for (String adTypeStr : adTypes) {
                AdType adType = AdType.Companion.parse(adTypeStr);
                if (adType == null) {
                    XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.unknownAdTypeInTargetMessage(adTypeStr));
                }
                if (adType != null) {
                    validAdTypes.add(adType);
                }
            }
            // An adTypes list with no parseable entry becomes an empty set, not null, and the
            // checks below treat those two cases differently.
            adTypeSet = CollectionsKt.toSet(validAdTypes);
        }

        List adSpaceList = targetContextDto.getAdSpaces();
        Set adSpaceSet = null;
        if (adSpaceList != null) {
            adSpaceSet = CollectionsKt.toSet(adSpaceList);
        }

        // There are two distinct rejections: both lists absent, or lists present with nothing
        // usable in them. Example: adTypes holding only two unknown strings and no adSpaces gives
        // an empty type set and a null space set, so this check passes and the next one rejects
        // the target.
        if (adTypeSet == null && adSpaceSet == null) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, RuleParsers::targetWithoutAdTypesOrSpacesMessage);
            return null;
        }

        boolean hasAdTypes = adTypeSet != null && !adTypeSet.isEmpty();
        boolean hasAdSpaces = adSpaceSet != null && !adSpaceSet.isEmpty();

        if (!hasAdTypes && !hasAdSpaces) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, RuleParsers::targetWithoutValidElementsMessage);
            return null;
        }

        // Either set may be null or empty here, as long as the other has an element.
        return new RuleTarget(adTypeSet, adSpaceSet);
    }

    /**
     * Stricter than the rule target: a matcher also accepts skus, but an adTypes list whose
     * entries all fail to parse rejects the matcher even when ad spaces or skus are valid.
     */
    public static MetricMatcher parseTarget(MatcherRule productTarget) {
        if (productTarget == null) {
            return null;
        }

        List<String> adTypes = productTarget.getAdTypes();
        Set<AdType> adTypeSet = null;
        if (adTypes != null) {
            List<AdType> validAdTypes = new ArrayList<>();
            
            for (String adTypeStr : adTypes) {
                AdType adType = AdType.Companion.parse(adTypeStr);
                if (adType == null) {
                    XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.unknownAdTypeInMatcherMessage(adTypeStr));
                }
                if (adType != null) {
                    validAdTypes.add(adType);
                }
            }
            adTypeSet = CollectionsKt.toSet(validAdTypes);
        }

        // Example: adTypes of one unknown string plus skus of one entry returns null here; leaving
        // out adTypes altogether would instead let the skus alone qualify.
        if (adTypes != null && (adTypeSet == null || adTypeSet.isEmpty())) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, RuleParsers::allAdTypesInvalidMessage);
            return null;
        }

        List adSpaceList = productTarget.getAdSpaces();
        Set adSpaceSet = null;
        if (adSpaceList != null) {
            adSpaceSet = CollectionsKt.toSet(adSpaceList);
        }

        List skuList = productTarget.getSkus();
        Set skuSet = null;
        if (skuList != null) {
            skuSet = CollectionsKt.toSet(skuList);
        }

        boolean hasAdTypes = adTypeSet != null && !adTypeSet.isEmpty();
        boolean hasAdSpaces = adSpaceSet != null && !adSpaceSet.isEmpty();
        boolean hasSkus = skuSet != null && !skuSet.isEmpty();

        // At least one of the three sets must have an element; empty lists count as absent.
        if (!hasAdTypes && !hasAdSpaces && !hasSkus) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, RuleParsers::conditionMatcherNoValidFieldsMessage);
            return null;
        }

        return new MetricMatcher(adTypeSet, adSpaceSet, skuSet);
    }

    public static NumberCondition parseOperator(String operatorStr, double threshold) {
        OperatorType operatorType;
        // Six case-insensitive two-letter codes are accepted: "GE" with threshold 3.0 gives a
        // greater-or-equal condition on 3.0. Any other code is warned about and yields null.
        switch (operatorStr.toLowerCase(Locale.ROOT)) {
            case "lt":
                operatorType = OperatorType.LT;
                break;
                
            case "gt":
                operatorType = OperatorType.GT;
                break;
                
            case "eq":
                operatorType = OperatorType.EQ;
                break;
                
            case "ne":
                operatorType = OperatorType.NEQ;
                break;
                
            case "le":
                operatorType = OperatorType.LTE;
                break;
                
            case "ge":
                operatorType = OperatorType.GTE;
                break;
                
            default:
                XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.unknownOperatorMessage(operatorStr));
                operatorType = null;
                break;
        }
        if (operatorType == null) {
            return null;
        }
        // The threshold is passed through unchanged; only the operator code is validated.
        return new NumberCondition(operatorType, threshold);
    }

    /**
     * A null list yields null, which parseRule treats as invalid, while an empty list yields an
     * empty result that is accepted. A null entry, or an invalid metric or operator in any
     * condition, returns null and discards the conditions already parsed, so one bad condition
     * rejects the whole rule.
     */
    public static ArrayList parseConditions(List conditionDtos) {
        List<Condition> conditions = new ArrayList<>();
        if (conditionDtos == null) {
            return null;
        }

        for (Condition2 conditionDto : (List<Condition2>) conditionDtos) {
            if (conditionDto == null) {
                XMediatorLogger.INSTANCE.info_brL6HTI(CappingParserLogTags.TAG, RuleParsers::unknownConditionTypeMessage);
                return null;
            }

            Metric metric = parseMetric(conditionDto.getMetric());
            if (metric == null) {
                return null;
            }

            NumberCondition predicate = parseOperator(conditionDto.getOperator(), conditionDto.getThreshold());
            if (predicate == null) {
                return null;
            }

            // Each condition pairs its metric with the comparison against its threshold.
            conditions.add(new Condition(metric, predicate));
        }

        return (ArrayList) conditions;
    }

    /**
     * Checks run in the order id, target, conditions, and the first failure logs and returns null.
     */
    public static Rule parseRule(RuleConfig ruleDto) {
        // A rule is known by its id, so one without it is skipped like any other invalid rule.
        if (ruleDto.getId() == null) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, RuleParsers::missingIdMessage);
            return null;
        }
        RuleTarget target = RuleParsers.parseAdTypeTarget(ruleDto.getTarget());
        if (target == null) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.invalidTargetMessage(ruleDto));
            return null;
        }

        ArrayList conditions = RuleParsers.parseConditions(ruleDto.getConditions());
        if (conditions == null) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingParserLogTags.TAG, () -> RuleParsers.ruleInvalidConditionsMessage(ruleDto));
            return null;
        }

        return new Rule(ruleDto.getId(), target, conditions);
    }

    public static List parseRules(List ruleDtos) {
        // A disabled toggle and a null list both give an empty list rather than null, logged at
        // info level.
        if (!XMediatorToggles.INSTANCE.isCappingEnabled$com_weldedor_android_xmediator_core() || ruleDtos == null) {
            XMediatorLogger.INSTANCE.info_brL6HTI(CappingParserLogTags.TAG, RuleParsers::cappingDisabledMessage);
            return CollectionsKt.emptyList();
        }

        List<Rule> rules = new ArrayList<>();
        // Invalid rules are skipped one by one, so the valid ones keep their input order.
        for (RuleConfig ruleDto : (List<RuleConfig>) ruleDtos) {
            Rule rule = parseRule(ruleDto);
            if (rule != null) {
                rules.add(rule);
            }
        }
        return (List) rules;
    }

    /**
     * The message builders below are handed to the logger as suppliers for the warning and info
     * lines above.
     */
    @NotNull
    public static final String unknownAdTypeInTargetMessage(String adTypeStr) {
        return "Unknown adType in target: " + adTypeStr;
    }

    @NotNull
    public static final String targetWithoutAdTypesOrSpacesMessage() {
        return "Target has both adTypes and adSpaces as null";
    }

    @NotNull
    public static final String targetWithoutValidElementsMessage() {
        return "Target has no valid elements in adTypes or adSpaces";
    }

    @NotNull
    public static final String missingIdMessage() {
        return "Rule without rule_id. Will be ignored";
    }

    @NotNull
    public static final String invalidTargetMessage(RuleConfig ruleDto) {
        return "Rule " + ruleDto.getId() + " has invalid target. Will be ignored";
    }

    @NotNull
    public static final String unknownAdTypeInMatcherMessage(String adTypeStr) {
        return "Unknown adType in matcher: " + adTypeStr;
    }

    @NotNull
    public static final String allAdTypesInvalidMessage() {
        return "All adTypes in matcher are invalid";
    }

    @NotNull
    public static final String conditionMatcherNoValidFieldsMessage() {
        return "ConditionMatcher has no valid fields";
    }

    @NotNull
    public static final String unknownOperatorMessage(String operatorStr) {
        return "Unknown operator: " + operatorStr;
    }

    @NotNull
    public static final String ruleInvalidConditionsMessage(RuleConfig ruleDto) {
        return "Rule " + ruleDto.getId() + " has null or invalid conditions";
    }

    @NotNull
    public static final String invalidMetricMatcherMessage(RuleConfig3 metricDto) {
        return "Invalid matcher for metric: " + metricDto.getName();
    }

    @NotNull
    public static final String unknownMetricMessage(RuleConfig3 metricDto) {
        return "Unknown metric: " + metricDto.getName();
    }

    @NotNull
    public static final String invalidPeriodMessage(TimespanValue timespanValue) {
        return "Invalid period value: " + timespanValue.getValue() + " for timespan: " + timespanValue.getTimespan();
    }

    @NotNull
    public static final String unknownTimespanMessage(TimespanValue timespanValue) {
        return "Unknown timespan: " + timespanValue.getTimespan();
    }

    @NotNull
    public static final String unknownConditionTypeMessage() {
        return "Rule contains unknown condition type, rejecting entire rule";
    }

    @NotNull
    public static final String cappingDisabledMessage() {
        return "Capping is either disabled or rules are null";
    }
}
