/*
 * Forwards each ad opportunity, app event and purchase to one of two listeners, choosing on every
 * call by invoking useSecondary. Both listeners are created lazily. The default
 * TrackingPreInitLogger is built on first use of the primary branch, and the secondary comes from
 * secondaryFactory on first use of its branch. After creation each listener is reused, so the
 * factory runs at most once.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;
import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.api.entities.PurchaseEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** 
 * Routes each event to the secondary tracker while the toggle returns true, otherwise to the default one.
 */
public final class ToggledEventTracker implements AdEventListener2 {

    /**
     * Invoked on every event and never cached, so a change in its result redirects the very next
     * event.
     */
    public final Function0 useSecondary;
    /**
     * Must return an AdEventListener2, because its result is cast to that type when the secondary
     * is first needed.
     */
    public final Function0 secondaryFactory;
    public final Lazy primaryLazy;
    public final Lazy secondaryLazy;

    public ToggledEventTracker(Function0 useSecondary, Function0 secondaryFactory) {
        useSecondary.getClass();
        secondaryFactory.getClass();
        this.useSecondary = useSecondary;
        this.secondaryFactory = secondaryFactory;
        this.primaryLazy = LazyKt.lazy(ToggledEventTracker::createDefault);
        // Neither lambda runs here. If useSecondary always returns false, the factory is never
        // invoked.
        secondaryLazy = LazyKt.lazy(() -> resolveSecondary(this));
    }

    public static final TrackingPreInitLogger createDefault() {
        return new TrackingPreInitLogger();
    }

    public static final AdEventListener2 resolveSecondary(ToggledEventTracker self) {
        return (AdEventListener2) self.secondaryFactory.invoke();
    }

    /**
     * Routing is decided per event, so consecutive events can reach different listeners if the
     * toggle changes between them.
     */
    @Override
    public final void onAdOpportunity(final AdOpportunityEvent event) {
        (((Boolean) useSecondary.invoke()).booleanValue() ? (AdEventListener2) secondaryLazy.getValue() : (AdEventListener2) primaryLazy.getValue()).onAdOpportunity(event);
    }

    @Override
    public final void onAppEvent(final AppEvent event) {
        (((Boolean) useSecondary.invoke()).booleanValue() ? (AdEventListener2) secondaryLazy.getValue() : (AdEventListener2) primaryLazy.getValue()).onAppEvent(event);
    }

    @Override
    public final void onPurchase(final PurchaseEvent event) {
        (((Boolean) useSecondary.invoke()).booleanValue() ? (AdEventListener2) secondaryLazy.getValue() : (AdEventListener2) primaryLazy.getValue()).onPurchase(event);
    }
}
