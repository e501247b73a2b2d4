/*
 * Holds a logger together with an ad type definition and a session, so they travel as one value.
 * Only the logger is null-checked.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;

public final class AdTypeLoggingContext {
    public final AdTypeLogger logger;
    public final AdTypeDefinition loader;
    public final AdTypeSession notifier;

    public AdTypeLoggingContext(AdTypeLogger logger, AdTypeDefinition loader, AdTypeSession notifier) {
        logger.getClass();
        this.logger = logger;
        this.loader = loader;
        this.notifier = notifier;
    }

}
