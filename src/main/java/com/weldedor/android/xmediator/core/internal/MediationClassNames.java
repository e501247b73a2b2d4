package com.weldedor.android.xmediator.core.internal;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Maps mediation network class names under the drabenex package to their counterparts under weldedor.
 */
public abstract class MediationClassNames {

    @NotNull
    public static final Map<String, String> networkClassNames = MapsKt.mapOf(TuplesKt.to("com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdsMediationNetwork", "com.weldedor.android.xmediator.mediation.google.GoogleAdsMediation"), TuplesKt.to("com.drabenex.xmediator.mediation.google_ads.XMediatorGoogleAdManagerMediationNetwork", "com.weldedor.android.xmediator.mediation.google.GoogleAdManagerMediation"));

}
