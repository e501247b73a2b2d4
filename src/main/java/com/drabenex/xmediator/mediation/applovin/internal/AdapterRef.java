/*
 * Wraps an app-open adapter so load outcomes can be routed to that adapter's load listener.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import org.jetbrains.annotations.NotNull;

public final class AdapterRef {
    @NotNull
    public final AppLovinAppOpenAdapter appOpenAdapter;

    public AdapterRef(@NotNull AppLovinAppOpenAdapter appOpenAdapter) {
        this.appOpenAdapter = appOpenAdapter;
    }
}
