/*
 * Pairs a rule configuration, which must be non-null, with an integer index and a label.
 */
package com.weldedor.android.xmediator.core.internal;

public final class SequencedRule {
    public final int index;
    public final String label;
    public final RuleConfig2 ruleConfig;

    public SequencedRule(int index, String label, AdFormat2 format, RuleConfig2 ruleConfig) {
        ruleConfig.getClass();
        this.index = index;
        this.label = label;
        this.ruleConfig = ruleConfig;
    }
}
