/*
 * Acts as a singleton sink that routes each log call to the XMediatorLogger method matching its
 * level, passing the tag and message supplier through unchanged. NONE drops the call.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

public final class XMediatorLogSink implements LogSink {
    public static final XMediatorLogSink INSTANCE = new XMediatorLogSink();

    @Override
    public final void log(Level level, String tag, Function0 provider) {
        switch (level) {
            case DEBUG:
                XMediatorLogger.INSTANCE.debug_brL6HTI(tag, provider);
                return;
            case INFO:
                XMediatorLogger.INSTANCE.info_brL6HTI(tag, provider);
                return;
            case WARN:
                XMediatorLogger.INSTANCE.warning_brL6HTI(tag, provider);
                return;
            case ERROR:
                XMediatorLogger.INSTANCE.error_brL6HTI(tag, provider);
                return;
            case NONE:
                return;
            // Any Level value outside the five listed cases throws NoWhenBranchMatchedException
            // here.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
