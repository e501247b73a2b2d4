/*
 * Buffers an expiration event that arrives before a listener is set and replays it once one is
 * attached.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;

public final class ExpirationListenerHolder implements AdapterExpirationListener {
    public AdapterExpirationListener listener;
    /**
     * Holds only the latest undelivered expiration; a second one that arrives before a listener
     * exists overwrites the first.
     */
    public AdapterExpirationInfo pendingInfo;

    public void setListener(AdapterExpirationListener listener) {
        AdapterExpirationInfo info = pendingInfo;
        // A null listener leaves the pending event in place for a later setListener call.
        if (info != null && listener != null) {
            listener.onExpired(info);
            pendingInfo = null;
        }
        this.listener = listener;
    }

    @Override
    public void onExpired(AdapterExpirationInfo info) {
        AdapterExpirationListener current = listener;
        if (current == null) {
            pendingInfo = info;
            return;
        }
        current.onExpired(info);
    }
}
