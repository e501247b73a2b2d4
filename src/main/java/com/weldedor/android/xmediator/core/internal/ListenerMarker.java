/*
 * Declares purchase storage operations. An upsert returns a Long, and the queries return purchase
 * lists or stats report rows.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesStatsReportEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Purchases DAO: suspending calls in their compiled form, the continuation last.
 */
public interface ListenerMarker {
    Object upsertPurchase(PurchaseEntity purchaseEntity, Continuation<? super Long> $completion);

    Object getPurchasesWithoutUsdAmount(Continuation<? super List<PurchaseEntity>> $completion);

    /**
     * Sets the USD amount for one purchase id. getPurchasesWithoutUsdAmount lists purchases that
     * do not have one yet.
     */
    Object updatePurchaseUsdAmount(String purchaseId, double usdAmount, Continuation<? super Unit> $completion);

    /**
     * The report covers rows between the two long bounds. The interface does not say whether the
     * bounds are inclusive.
     */
    Object getReportBetween(long from, long to, Continuation<? super List<PurchasesStatsReportEntity>> $completion);

    Object getSessionReport(String sessionId, Continuation<? super List<PurchasesStatsReportEntity>> $completion);

    Object getLifetimeReport(Continuation<? super List<PurchasesStatsReportEntity>> $completion);
}
