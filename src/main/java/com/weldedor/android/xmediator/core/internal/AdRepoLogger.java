/*
 * Static helpers that log ad-repository messages at debug, error and info level under the AD-REPO
 * category. Each builds its text lazily from a supplier and joins a non-empty label to it with "
 * -> ".
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

public abstract class AdRepoLogger {
    public static final String TAG = Category.constructor_impl("AD-REPO");
    /**
     * The methods in this class log only under TAG.
     */
    public static final String CACHE_TAG = Category.constructor_impl("AD-REPO-CACHE");
    public static final String IAF_TAG = Category.constructor_impl("IAF");

    public static final void logDebug(String str, Function0 function0) {
        // Both arguments are dereferenced up front, so a null fails at the call. logError checks
        // only the supplier, so a null label there fails later, when its message is built.
        str.getClass();
        function0.getClass();
        // The supplier is invoked only when the logger calls this lambda.
        XMediatorLogger.INSTANCE.debug_brL6HTI(TAG, () -> formatDebugMessage(str, function0));
    }

    public static final String formatDebugMessage(String str, Function0 function0) {
        // Example: label "cache" and text "miss" give "cache -> miss"; an empty label yields just
        // "miss".
        if (str.length() > 0) {
            return str + " -> " + (String) function0.invoke();
        }
        return (String) function0.invoke();
    }

    public static final void logError(String str, Function0 function0) {
        function0.getClass();
        XMediatorLogger.INSTANCE.error_brL6HTI(TAG, () -> formatErrorMessage(str, function0));
    }

    public static final String formatErrorMessage(String str, Function0 function0) {
        if (str.length() > 0) {
            return str + " -> " + (String) function0.invoke();
        }
        return (String) function0.invoke();
    }

    public static final void logInfo(String str, Function0 function0) {
        str.getClass();
        function0.getClass();
        XMediatorLogger.INSTANCE.info_brL6HTI(TAG, () -> formatInfoMessage(str, function0));
    }

    public static final String formatInfoMessage(String str, Function0 function0) {
        if (str.length() > 0) {
            return str + " -> " + (String) function0.invoke();
        }
        return (String) function0.invoke();
    }
}
