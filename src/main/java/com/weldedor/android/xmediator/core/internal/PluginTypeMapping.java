/*
 * Lookup array indexed by PluginType ordinal. MMP maps to 1, ANALYTICS to 2, and every other
 * constant keeps 0, giving a switch fixed small cases. A constant missing at runtime is skipped by
 * the catch.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.plugin.PluginType;

public abstract class PluginTypeMapping {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$plugin$PluginType;

    static {
        int[] ordinals = new int[PluginType.values().length];
        try {
            ordinals[PluginType.MMP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[PluginType.ANALYTICS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$domain$plugin$PluginType = ordinals;
    }
}
