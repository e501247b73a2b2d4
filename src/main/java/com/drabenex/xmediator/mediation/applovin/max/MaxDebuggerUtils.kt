/*
 * Opens AppLovin MAX's mediation debugger or creative debugger for a context, reaching the SDK
 * through AppLovinSdk.getInstance; when that returns null, either function logs a warning under
 * the MAX tag instead of showing anything.
 */
package com.drabenex.xmediator.mediation.applovin.max

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.internal.maxTag

fun openMediationDebugger(context: Context) {
    AppLovinSdk.getInstance(context)?.run {
        showMediationDebugger()
    } ?: XMediatorLogger.warning(Category.maxTag) {
        "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized."
    }
}

fun openCreativeDebugger(context: Context) {
    AppLovinSdk.getInstance(context)?.run {
        // The creative debugger setting is switched on before the show call, so the debugger being
        // opened is enabled.
        settings.setCreativeDebuggerEnabled(true)
        showCreativeDebugger()
    } ?: XMediatorLogger.warning(Category.maxTag) {
        "Could not open MAX Mediation Debugger. You need to load an ad to ensure MAX's SDK is initialized."
    }
}
