/*
 * Logs debug and error messages under the SEMAPHORE category tag, each prefixed with an optional
 * label. Both entry points wrap the caller's message supplier in a further lambda, so the supplier
 * runs when the logger builds the text, not at call time.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public abstract class SemaphoreLog {
    public static final String tag = Category.constructor_impl("SEMAPHORE");

    public static final void logDebug(@NotNull String str, @NotNull Function0 function0) {
        // Only the supplier is null-checked here; a null label would fail later, during
        // formatting.
        function0.getClass();
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        xMediatorLogger.debug_brL6HTI(tag, () -> formatDebugMessage(str, function0));
    }

    public static final String formatDebugMessage(String str, Function0 function0) {
        // An empty label gives the bare message. For example, label "acquire" with message "ok"
        // gives "acquire -> ok".
        return (str.length() == 0 ? "" : str + " -> ") + function0.invoke();
    }

    public static final void logError(@NotNull String str, @NotNull Function0 function0) {
        function0.getClass();
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        xMediatorLogger.error_brL6HTI(tag, () -> formatErrorMessage(str, function0));
    }

    public static final String formatErrorMessage(String str, Function0 function0) {
        // Same formatting as the debug path: an empty label adds no arrow prefix.
        return (str.length() == 0 ? "" : str + " -> ") + function0.invoke();
    }
}
