/*
 * Records the outcome of an AppLovin rewarded video in two flags: fullyWatched, taken from each
 * playback-ended callback, and rewardVerified, set once the reward is verified. The other reward
 * and playback callbacks only log, at debug level, or at error level for a failed validation
 * request.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Map;

public final class ApplovinRewardState implements AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {
    /**
     * Set to true only by userRewardVerified; no method in this class clears it, so a reused
     * instance keeps an earlier verification.
     */
    public boolean rewardVerified;
    /**
     * Overwritten by every videoPlaybackEnded call, so the last playback decides; it stays false
     * until the first one arrives.
     */
    public boolean fullyWatched;

    @Override
    public final void videoPlaybackBegan(AppLovinAd appLovinAd) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> playbackBeganMessage(appLovinAd));
    }

    public static final String playbackBeganMessage(AppLovinAd appLovinAd) {
        return "Rewarded videoPlaybackBegan zoneId: " + (appLovinAd == null ? null : appLovinAd.getZoneId());
    }

    @Override
    public final void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> playbackEndedMessage(appLovinAd, fullyWatched));
        // percentViewed is ignored; only the boolean from the SDK is kept.
        this.fullyWatched = fullyWatched;
    }

    public static final String playbackEndedMessage(AppLovinAd appLovinAd, boolean fullyWatched) {
        return "Rewarded userRewardVerified zoneId: " + (appLovinAd == null ? null : appLovinAd.getZoneId()) + " fullyWatched: " + fullyWatched;
    }

    @Override
    public final void userRewardVerified(AppLovinAd appLovinAd, Map map) {
        // Both the ad and the response map must be non-null here, as getClass() throws on null,
        // whereas the other callbacks accept a null ad.
        appLovinAd.getClass();
        map.getClass();
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> rewardVerifiedMessage(appLovinAd, map));
        this.rewardVerified = true;
    }

    public static final String rewardVerifiedMessage(AppLovinAd appLovinAd, Map map) {
        return "Rewarded userRewardVerified zoneId: " + appLovinAd.getZoneId() + " response: " + map;
    }

    @Override
    public final void userOverQuota(AppLovinAd appLovinAd, Map map) {
        // Over-quota and rejected responses are logged but leave both flags unchanged, so no
        // reward follows from them alone.
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> overQuotaMessage(appLovinAd, map));
    }

    public static final String overQuotaMessage(AppLovinAd appLovinAd, Map map) {
        return "Rewarded userOverQuota zoneId: " + (appLovinAd == null ? null : appLovinAd.getZoneId()) + " response: " + map;
    }

    @Override
    public final void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> rewardRejectedMessage(appLovinAd, map));
    }

    public static final String rewardRejectedMessage(AppLovinAd appLovinAd, Map map) {
        return "Rewarded userRewardRejected zoneId: " + (appLovinAd == null ? null : appLovinAd.getZoneId()) + " response: " + map;
    }

    @Override
    public final void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
        XMediatorLogger.INSTANCE.error_brL6HTI(LogTags.applovinTag, () -> validationFailedMessage(errorCode));
    }

    public static final String validationFailedMessage(int errorCode) {
        return "Rewarded validationRequestFailed: " + errorCode;
    }
}
