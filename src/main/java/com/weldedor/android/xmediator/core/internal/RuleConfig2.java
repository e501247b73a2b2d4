/*
 * Holds a rule's settings: a raw list named sequence, a float minValueRatio and a
 * requireTargetValue flag. The class only stores and prints them.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;

public final class RuleConfig2 {
    public final ArrayList sequence;
    public final float minValueRatio;
    public final boolean requireTargetValue;

    public RuleConfig2(ArrayList sequence, float minValueRatio, boolean requireTargetValue) {
        this.sequence = sequence;
        this.minValueRatio = minValueRatio;
        this.requireTargetValue = requireTargetValue;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RuleConfig(sequence=");
        builder.append(this.sequence);
        builder.append(", minValueRatio=");
        builder.append(this.minValueRatio);
        builder.append(", requireTargetValue=");
        // The finished text looks like "RuleConfig(sequence=[1, 2], minValueRatio=0.5,
        // requireTargetValue=true)". It starts with RuleConfig, not the class's own name.
        return ToStringBuilder.appendAndGet(builder, this.requireTargetValue, ')');
    }
}
