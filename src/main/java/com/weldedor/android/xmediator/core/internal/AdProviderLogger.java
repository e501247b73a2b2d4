/*
 * Static helpers that send ad-provider log lines to XMediatorLogger under one category. Each
 * message is built lazily from a supplier, and a non-empty label is joined to it with " -> ".
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

public abstract class AdProviderLogger {
    public static final String TAG = Category.constructor_impl("AD-PROVIDER");

    public static final void logInfo(Function0 function0) {
        // Dereferences the supplier so that a null one fails right here at the call.
        function0.getClass();
        // logInfo always passes an empty label, so its message is the supplier's text alone.
        XMediatorLogger.INSTANCE.info_brL6HTI(TAG, () -> formatInfoMessage("", function0));
    }

    public static final String formatDebugMessage(String str, Function0 function0) {
        // Example: label "load" and text "ok" give "load -> ok"; an empty label gives just "ok".
        return new StringBuilder().append(str.length() == 0 ? "" : str + " -> ").append((String) function0.invoke())
                .toString();
    }

    public static final String formatInfoMessage(String str, Function0 function0) {
        return new StringBuilder().append(str.length() == 0 ? "" : str.concat(" -> ")).append((String) function0.invoke())
                .toString();
    }

    public static final void logDebug(String str, Function0 function0) {
        function0.getClass();
        XMediatorLogger.INSTANCE.debug_brL6HTI(TAG, () -> formatDebugMessage(str, function0));
    }
}
