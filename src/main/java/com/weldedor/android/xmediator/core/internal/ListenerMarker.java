package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Purchases DAO: suspending calls in their compiled form, the continuation last.
 */
public interface ListenerMarker {
    Object upsertPurchase(PurchaseEntity purchaseEntity, Continuation<? super Long> $completion);

    Object getPurchasesWithoutUsdAmount(Continuation<? super List<PurchaseEntity>> $completion);

    Object updatePurchaseUsdAmount(String purchaseId, double usdAmount, Continuation<? super Unit> $completion);
}
