/*
 * Receives three kinds of tracked events through separate callbacks: ad opportunity events, app
 * events and purchase events, each passed as its own entity.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;
import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.api.entities.PurchaseEvent;

public interface AdEventListener2 {
    void onAdOpportunity(AdOpportunityEvent adOpportunityEvent);

    void onAppEvent(AppEvent appEvent);

    void onPurchase(PurchaseEvent purchaseEvent);
}
