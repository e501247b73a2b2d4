/*
 * Ties each mediator to a class name prefix. MAX names a full class, the others a package, and X3M
 * the root of the SDK's own package.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/** A mediator whose adapter class names start with [className]. */
enum class MediatorDebugger(val className: String) {
    MAX("com.drabenex.xmediator.mediation.applovin.XMediatorMax"),
    LEVELPLAY("com.drabenex.xmediator.mediation.levelplay"),
    FAIRBID("com.drabenex.xmediator.mediation.fairbid"),
    ADMOB("com.drabenex.xmediator.mediation.google_ads"),
    X3M("com.weldedor.android.xmediator"),
}
