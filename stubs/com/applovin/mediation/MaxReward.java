// Stand-in for a MAX reward (the adapters only pass it on).
package com.applovin.mediation;

/**
 * Carries no label or amount, unlike the SDK's reward.
 */
public final class MaxReward {
}
