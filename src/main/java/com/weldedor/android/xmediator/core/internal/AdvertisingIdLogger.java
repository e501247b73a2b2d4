/*
 * Logs advertising-ID retrieval messages at debug level under the init log category, prefixing
 * each lazily built text with a fixed label.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

public final class AdvertisingIdLogger {
    public static void logDebug(final Function0 function0) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(InitLogCategory.CATEGORY, () -> formatMessage(function0));
    }

    public static final String formatMessage(Function0 function0) {
        // Example: the text "done" becomes "AdvertisingIdRetriever: done".
        return "AdvertisingIdRetriever: " + ((String) function0.invoke());
    }
}
