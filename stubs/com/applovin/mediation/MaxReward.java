// Stand-in for a MAX reward.
package com.applovin.mediation;

public final class MaxReward {
    public String getLabel() { return "reward"; }
    public int getAmount() { return 1; }
}
