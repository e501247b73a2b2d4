/*
 * Builds a retry manager for one ad format from a fresh lifecycle flow provider, the dispatcher
 * and the SDK initializer. Each message the manager reports is logged at debug level under the
 * format's name with a (filler) suffix.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class FillerFactory {

    public static final NetworkAwareRetryManager createFiller(DispatcherHolder dispatcherHolder, AdFormat2 adFormat2, SdkInitializer2 sdkInitializer) {
        return new NetworkAwareRetryManager(new LifecycleFlowProvider(), dispatcherHolder, sdkInitializer, (Function1<String, Unit>) message -> logFillerMessage(adFormat2, message));
    }

    public static final Unit logFillerMessage(AdFormat2 adFormat2, String str) {
        AdRepoLogger.logDebug(adFormat2 + "(filler)", () -> message(str));
        return Unit.INSTANCE;
    }

    public static final String message(String str) {
        return str;
    }
}
