/*
 * Pairs an ad-type logger with a viewability configuration service in one immutable holder. The
 * constructor's getClass calls reject null for either argument with a NullPointerException.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;

public final class AdTypeLogging implements Tagged {
    public final AdTypeLogger logger;
    public final ViewabilityConfigurationService settings;

    public AdTypeLogging(AdTypeLogger adTypeLogger, ViewabilityConfigurationService viewabilityConfigurationService) {
        adTypeLogger.getClass();
        viewabilityConfigurationService.getClass();
        this.logger = adTypeLogger;
        this.settings = viewabilityConfigurationService;
    }
}
