/*
 * Forwards an adapter's show callbacks to a BannerAdapterWrapper. Each callback builds an event,
 * passes it through AdShowEventDispatcher to the wrapper's current showListener when one is set,
 * and then appends the same event to the wrapper's pendingListeners. Events are recorded in
 * arrival order whether or not a listener is attached at that moment.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;

public final class WrapperShowListener implements AdapterShowListener {

    public final BannerAdapterWrapper wrapper;

    public WrapperShowListener(BannerAdapterWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onNetworkImpression() {
        BannerAdapterWrapper b = wrapper;
        // The no-argument impression becomes an ImpressionEvent2 with null info; the overload at
        // the end passes the adapter's info instead.
        ImpressionEvent2 event = new ImpressionEvent2(null);
        AdapterShowListener listener = b.showListener;
        if (listener != null) {
            AdShowEventDispatcher.dispatchShowEvent(listener, event);
        }
        // The append runs after dispatch and regardless of it, so pendingListeners keeps every
        // event, including ones already delivered.
        b.pendingListeners.add(event);
    }

    @Override
    public void onShowed() {
        BannerAdapterWrapper b = wrapper;
        IdleState event = IdleState.INSTANCE;
        AdapterShowListener listener = b.showListener;
        if (listener != null) {
            AdShowEventDispatcher.dispatchShowEvent(listener, event);
        }
        b.pendingListeners.add(event);
    }

    @Override
    public void onFailedToShow(AdapterShowError error) {
        BannerAdapterWrapper b = wrapper;
        // The event carries the adapter's error object to both the listener and the pending list.
        FailedToShow event = new FailedToShow(error);
        AdapterShowListener listener = b.showListener;
        if (listener != null) {
            AdShowEventDispatcher.dispatchShowEvent(listener, event);
        }
        b.pendingListeners.add(event);
    }

    @Override
    public void onDismissed() {
        BannerAdapterWrapper b = wrapper;
        // Dismissal is represented by the shared AlternateRetryStrategy.instance, and a click
        // below by DefaultRetryStrategy.instance, so neither event carries data from the call.
        AlternateRetryStrategy event = AlternateRetryStrategy.instance;
        AdapterShowListener listener = b.showListener;
        if (listener != null) {
            AdShowEventDispatcher.dispatchShowEvent(listener, event);
        }
        b.pendingListeners.add(event);
    }

    @Override
    public void onClicked() {
        BannerAdapterWrapper b = wrapper;
        DefaultRetryStrategy event = DefaultRetryStrategy.instance;
        AdapterShowListener listener = b.showListener;
        if (listener != null) {
            AdShowEventDispatcher.dispatchShowEvent(listener, event);
        }
        b.pendingListeners.add(event);
    }

    @Override
    public void onNetworkImpression(AdapterImpressionInfo info) {
        BannerAdapterWrapper b = wrapper;
        ImpressionEvent2 event = new ImpressionEvent2(info);
        AdapterShowListener listener = b.showListener;
        if (listener != null) {
            AdShowEventDispatcher.dispatchShowEvent(listener, event);
        }
        b.pendingListeners.add(event);
    }
}
