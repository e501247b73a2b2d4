package com.drabenex.xmediator.mediation.levelplay.pool

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Pools LevelPlay ad instances keyed by (adUnitId, bidFloor) for interstitial and rewarded ads.
 * Only one ad instance exists per key, and each entry acts as a dispatcher that
 * forwards callbacks to its current owner.
 * Each entry also holds its own [AdQualityAdMonitor], which follows the ad instance
 * across owners.
 */
internal object LevelPlayAdPool {

    /**
     * Entries are never removed on release, so each key keeps its SDK ad instance for the process
     * lifetime.
     */
    private val interstitialPool = hashMapOf<LevelPlayAdKey, PooledInterstitialAd>()
    private val rewardedPool = hashMapOf<LevelPlayAdKey, PooledRewardedAd>()

    @Synchronized
    fun acquireInterstitial(
        key: LevelPlayAdKey,
        owner: LevelPlayAdOwner
    ): Either<AdapterLoadError, PooledInterstitialAd> {
        // The pooled ad is created on the first acquire of a key and reused by every later one.
        val ad = interstitialPool.getOrPut(key) { PooledInterstitialAd(key) }
        val currentOwner = ad.owner
        // Identity comparison: the same owner re-acquiring is allowed and returns the same entry,
        // so acquire is idempotent per owner.
        if (currentOwner != null && currentOwner !== owner) {
            // The ad unit is held by another owner, so this request is refused.
            return AdapterLoadError.RequestFailed(
                adapterCode = 100302,
                errorName = "ad_unit_busy",
                reason = "LevelPlay interstitial ad unit ${key.adUnitId} is currently held by another adapter"
            ).error()
        }
        // Ownership is set inside the synchronized block so two callers cannot both see a null
        // owner and both take the entry.
        ad.owner = owner
        return ad.success()
    }

    @Synchronized
    fun releaseInterstitial(key: LevelPlayAdKey, owner: LevelPlayAdOwner) {
        // Releasing an unknown key is a no-op.
        val ad = interstitialPool[key] ?: return
        // Only the current owner can clear ownership; a stale release from a previous owner leaves
        // the new owner in place.
        if (ad.owner === owner) {
            ad.owner = null
        }
    }

    @Synchronized
    fun acquireRewarded(
        key: LevelPlayAdKey,
        owner: LevelPlayRewardedAdOwner
    ): Either<AdapterLoadError, PooledRewardedAd> {
        val ad = rewardedPool.getOrPut(key) { PooledRewardedAd(key) }
        val currentOwner = ad.owner
        // Same busy rule as interstitials, with the same error code and reason.
        if (currentOwner != null && currentOwner !== owner) {
            return AdapterLoadError.RequestFailed(
                adapterCode = 100302,
                errorName = "ad_unit_busy",
                reason = "LevelPlay rewarded ad unit ${key.adUnitId} is currently held by another adapter"
            ).error()
        }
        ad.owner = owner
        return ad.success()
    }

    @Synchronized
    fun releaseRewarded(key: LevelPlayAdKey, owner: LevelPlayRewardedAdOwner) {
        val ad = rewardedPool[key] ?: return
        if (ad.owner === owner) {
            ad.owner = null
        }
    }

    /**
     * Dropping entries does not detach their SDK listeners or global impression listeners.
     */
    @Synchronized
    internal fun clearForTesting() {
        interstitialPool.clear()
        rewardedPool.clear()
    }
}
