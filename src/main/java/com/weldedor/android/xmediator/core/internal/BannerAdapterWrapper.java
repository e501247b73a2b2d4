/*
 * Wraps a banner adapter so that the show listener can be swapped at any time without losing show
 * events. Most calls (load, view, load listener, impression awareness) pass straight through to
 * the inner adapter. Show events arrive through a WrapperShowListener that is bound to this
 * wrapper and installed on the inner adapter. Queued events are replayed whenever a new outer
 * listener is set. Expiration and ad space updates are forwarded only when the inner adapter
 * supports them.
 */
package com.weldedor.android.xmediator.core.internal;

import android.view.View;

import com.drabenex.xmediator.core.domain.banner.AdSpaceUpdatable;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class BannerAdapterWrapper implements BannerAdapter, AdSpaceUpdatable, Expirable {
    public final BannerAdapter adapter;

    public AdapterShowListener showListener;

    /**
     * Holds queued show events as BaseState values, as the cast in setShowListener shows, not
     * listener objects.
     */
    public final ArrayList pendingListeners;

    public BannerAdapterWrapper(BannerAdapter adapter) {
        this.adapter = adapter;
        this.pendingListeners = new ArrayList();

        // The inner adapter reports to the wrapper's own listener, so getShowListener returns the
        // outer listener and never this one.
        this.adapter.setShowListener(new WrapperShowListener(this));
    }

    @Override
    public void destroy() {
        this.adapter.destroy();
        // Detaches the wrapper's listener only after destroy, so events the adapter raises while
        // being destroyed still reach the wrapper.
        this.adapter.setShowListener(null);
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        BannerAdapter adapter = this.adapter;
        // When the inner adapter is not Expirable, the getter returns null and the setter below
        // does nothing.
        Expirable expirable = adapter instanceof Expirable ? (Expirable) adapter : null;
        if (expirable != null) {
            return expirable.getExpirationListener();
        }
        return null;
    }

    @Override
    public LoadableListener getLoadListener() {
        return this.adapter.getLoadListener();
    }

    @Override
    public boolean getNetworkImpressionAware() {
        return this.adapter.getNetworkImpressionAware();
    }

    @Override
    public AdapterShowListener getShowListener() {
        return this.showListener;
    }

    @Override
    public View getView() {
        return this.adapter.getView();
    }

    @Override
    public void load() {
        this.adapter.load();
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener listener) {
        BannerAdapter adapter = this.adapter;
        Expirable expirable = adapter instanceof Expirable ? (Expirable) adapter : null;
        if (expirable != null) {
            expirable.setExpirationListener(listener);
        }
    }

    @Override
    public void setLoadListener(LoadableListener listener) {
        this.adapter.setLoadListener(listener);
    }

    @Override
    public void setNetworkImpressionAware(boolean networkImpressionAware) {
        this.adapter.setNetworkImpressionAware(networkImpressionAware);
    }

    /**
     * Replays the pending show events to the new listener, then stores it.
     */
    @Override
    public void setShowListener(AdapterShowListener listener) {
        // The copy is taken and the queue cleared before replaying, so iteration runs over a
        // snapshot of the events queued so far.
        List copy = CollectionsKt.toMutableList((Collection) this.pendingListeners);
        this.pendingListeners.clear();

        Iterator it = copy.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // With a null listener, the queued events are still removed and are lost.
            if (listener != null) {
                AdShowEventDispatcher.dispatchShowEvent(listener, (BaseState) next);
            }
        }

        this.showListener = listener;
    }

    @Override
    public void setView(View view) {
        this.adapter.setView(view);
    }

    @Override
    public void updateAdSpace(String adSpace) {
        BannerAdapter adapter = this.adapter;
        // Adapters without AdSpaceUpdatable silently ignore the new ad space.
        if (adapter instanceof AdSpaceUpdatable) {
            ((AdSpaceUpdatable) adapter).updateAdSpace(adSpace);
        }
    }
}
