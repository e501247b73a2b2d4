// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds).
package com.google.android.gms.ads.rewarded;

/**
 * A concrete class here; the SDK's RewardItem is an interface.
 */
public final class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() { return amount; }
    public String getType() { return type; }
}
