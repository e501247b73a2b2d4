/*
 * Immutable per-SKU purchase summary holding a purchase count, a total amount and an unconverted
 * count.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Aggregated purchase stats for a single SKU.
 */
public final class PurchasesStats {
    public final String sku;
    public final int purchaseCount;
    public final double totalAmount;
    public final int unconvertedCount;

    public PurchasesStats(String sku, int purchaseCount, double totalAmount, int unconvertedCount) {
        this.sku = sku;
        this.purchaseCount = purchaseCount;
        this.totalAmount = totalAmount;
        this.unconvertedCount = unconvertedCount;
    }

    @Override
    public final String toString() {
        // Prints every field, e.g. PurchasesStats(sku=a, purchaseCount=2, totalAmount=9.5,
        // unconvertedCount=1); no equals or hashCode is defined, so instances compare by identity.
        return new StringBuilder("PurchasesStats(sku=").append(sku)
                .append(", purchaseCount=").append(purchaseCount)
                .append(", totalAmount=").append(totalAmount).append(", unconvertedCount=").append(unconvertedCount).append(')').toString();
    }
}
