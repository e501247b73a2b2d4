package com.drabenex.xmediator.mediation.applovin.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;

/**
 * Holds an expiration listener slot with buffering for early expirations.
 *
 * While the slot is null, expired events are kept in {@code pendingInfo}
 * (last event wins). When a listener is set, any buffered expiration is
 * flushed to it immediately before it is stored.
 */
public final class BufferedExpirationListener implements AdapterExpirationListener {
    @Nullable
    public AdapterExpirationListener listener;
    @Nullable
    public AdapterExpirationInfo pendingInfo;

    /**
     * Sets the listener; flushes any buffered expiration if present before storing.
     */
    public void setListener(@Nullable AdapterExpirationListener newListener) {
        var pending = this.pendingInfo;
        if (pending != null && newListener != null) {
            // The buffered expiration is delivered before the new listener is stored. Passing null
            // keeps any pending event.
            newListener.onExpired(pending);
            this.pendingInfo = null;
        }
        this.listener = newListener;
    }

    /**
     * Notifies the expiration event. If the listener is null, buffers the
     * event (last wins); otherwise forwards immediately.
     */
    @Override
    public void onExpired(@NonNull AdapterExpirationInfo expirationInfo) {
        var current = this.listener;
        if (current == null) {
            // This overwrites any earlier pending event, so only the latest expiration is kept.
            this.pendingInfo = expirationInfo;
        } else {
            current.onExpired(expirationInfo);
        }
    }
}
