/*
 * Holds a fixed list of three package names: two for mediation and one for tools.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class MediationPackages {

    public static final List<String> packageNames = CollectionsKt.listOf(
            "com.drabenex.xmediator.mediation",
            "com.weldedor.android.xmediator.mediation",
            "com.weldedor.xmediator.tools"
    );
}
