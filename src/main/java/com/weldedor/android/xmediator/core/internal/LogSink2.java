/*
 * Routes an AdRepoMetricsLogLine to XMediatorLogger under the line's category, picking debug or
 * info output from the ordinal of its level. The message is passed as a lambda, so getMessage runs
 * only when the logger invokes it.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.NoWhenBranchMatchedException;

public final class LogSink2 {

    public static final LogSink2 INSTANCE = new LogSink2();

    public static String debugMessage(AdRepoMetricsLogLine adRepoMetricsLogLine) {
        return adRepoMetricsLogLine.getMessage();
    }

    public static String infoMessage(AdRepoMetricsLogLine adRepoMetricsLogLine) {
        return adRepoMetricsLogLine.getMessage();
    }

    public void log(AdRepoMetricsLogLine event) {
        // Ordinal 0 goes to debug and 1 to info; any other ordinal throws
        // NoWhenBranchMatchedException, so a new level needs its own branch here.
        int i = event.getLevel().ordinal();
        if (i == 0) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(event.getCategory(), () -> {
                return debugMessage(event);
            });
        } else {
            if (i != 1) {
                throw new NoWhenBranchMatchedException();
            }
            XMediatorLogger.INSTANCE.info_brL6HTI(event.getCategory(), () -> {
                return infoMessage(event);
            });
        }
    }
}
