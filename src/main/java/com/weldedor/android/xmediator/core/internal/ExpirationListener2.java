/*
 * Adapts an adapter expiration callback into a call on the expiration service. Each listener is
 * bound to one loadable, so the service receives both the loadable that expired and the expiration
 * details the adapter reported.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

public final class ExpirationListener2 implements AdapterExpirationListener {
    public final ExpirationService manager;
    public final Loadable loadable;

    public ExpirationListener2(ExpirationService expirationService, Loadable loadable) {
        this.manager = expirationService;
        this.loadable = loadable;
    }

    @Override
    public final void onExpired(AdapterExpirationInfo adapterExpirationInfo) {
        this.manager.handleExpiration(this.loadable, adapterExpirationInfo);
    }
}
