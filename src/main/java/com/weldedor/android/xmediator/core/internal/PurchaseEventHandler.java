/*
 * Contract for handling a purchase event as a Kotlin suspending call that produces no value.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.PurchaseEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PurchaseEventHandler {

    
    Object handlePurchase(PurchaseEvent event, Continuation<? super Unit> continuation);
}
