/*
 * Immutable record of one reported purchase that ties a purchase id to a session, together with
 * its time, amount, currency and item. toString prints every field.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ReportedPurchase {
	public final String purchaseId;
	public final String sessionId;
	/**
	 * The unit of date is whatever the caller supplies; nothing here converts it.
	 */
	public final long date;
	public final double amount;
	public final String currency;
	public final String sku;
	public final String itemName;

	public ReportedPurchase(String purchaseId, String sessionId, long date, double amount, String currency,
			String sku, String itemName) {
		this.purchaseId = purchaseId;
		this.sessionId = sessionId;
		this.date = date;
		this.amount = amount;
		this.currency = currency;
		this.sku = sku;
		this.itemName = itemName;
	}

	@Override
	public final String toString() {
		// The printed labels are id and name, while the fields are purchaseId and itemName, so
		// searches in the logs must use the printed labels.
		return new StringBuilder("ReportedPurchase(id=").append(purchaseId)
				.append(", sessionId=").append(sessionId).append(", date=").append(date).append(", amount=")
				.append(amount).append(", currency=").append(currency).append(", sku=").append(sku)
				.append(", name=").append(itemName).append(')').toString();
	}
}
