/*
 * Decides whether an ad of a given type and ad space would be blocked by capping. Each rule in
 * DefaultConfig's shared default settings goes through the RuleEvaluator, and the ids of the rules
 * that return MATCH make up the CappingDecision. An empty id list means the ad is not blocked.
 * Every step logs under the capping tag through message lambdas.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.List;

public final class CappingManager implements AdSpaceResolver {
    public final StorageGateway storage;
    public final RuleEvaluator evaluator;

    public CappingManager(DefaultConfig storage, RuleEvaluator evaluator) {
        this.storage = storage;
        this.evaluator = evaluator;
    }

    @Override
    public final CappingDecision checkBlocking(AdType type, String adSpace) {
        // Rules are read from the storage's shared snapshot
        List<Rule> rules = DefaultConfig.defaultSettings.items;
        List<String> blockedByRules = new ArrayList<>();
        XMediatorLogger.INSTANCE.debug_brL6HTI(CappingLogTags.cappingTag, () -> describeCheck(type, adSpace, rules));
        // Every rule is evaluated and none stops the loop early. For example, rules r1 (MATCH) and
        // r2 (no match) block by [r1], and an empty rule list blocks nothing.
        for (Rule rule : rules) {
            if (this.evaluator.evaluate(rule, type, adSpace) == RuleMatchResult.MATCH) {
                blockedByRules.add(rule.id);
            }
        }
        CappingDecision decision = new CappingDecision(blockedByRules);
        // The info message says whether the type and ad space would be blocked and, if so, names
        // the matching rules.
        if (blockedByRules.isEmpty()) {
            XMediatorLogger.INSTANCE.info_brL6HTI(CappingLogTags.cappingTag, () -> describeNotBlocked(type, adSpace));
        } else {
            XMediatorLogger.INSTANCE.info_brL6HTI(CappingLogTags.cappingTag, () -> describeBlocked(type, adSpace, blockedByRules));
        }
        return decision;
    }

    public static final String describeNotBlocked(AdType type, String adSpace) {
        return "Engine wouldn't block " + type + ", adSpace " + adSpace;
    }

    /**
     * The text is 'Engine would block <type>, adSpace <adSpace>, by rules ' followed by the ids as
     * CollectionFormatter appends them with '.'.
     */
    public static final String describeBlocked(AdType type, String adSpace, List blockedByRules) {
        return CollectionFormatter.format(
                new StringBuilder()
                        .append("Engine would block ")
                        .append(type)
                        .append(", adSpace ")
                        .append(adSpace)
                        .append(", by rules "),
                blockedByRules,
                '.'
        );
    }

    /**
     * Same shape as describeBlocked, but lists every rule that is about to be checked.
     */
    public static final String describeCheck(AdType type, String adSpace, List rules) {
        return CollectionFormatter.format(
                new StringBuilder()
                        .append("Engine will check ")
                        .append(type)
                        .append(", adSpace ")
                        .append(adSpace)
                        .append(" for rules "),
                rules,
                '.'
        );
    }
}
