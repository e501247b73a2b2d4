/*
 * Loads and shows an AppLovin incentivized interstitial for one zone while letting at most one
 * adapter per zone hold the loading slot. A static map of zone states, guarded by synchronizing on
 * the map, keeps a loading flag per zone id; onLoad sets it or fails with ALREADY_LOADED, and
 * wasAdded remembers whether this instance set it. The flag is cleared when this instance shows
 * its ad or is destroyed, whichever comes first.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.LinkedList;

public final class AppLovinRewardedAdapter extends RewardedAdapter {
    /**
     * Static and shared by every instance; all reads and writes of its entries in this class
     * happen inside synchronized blocks on this object.
     */
    public static final @NotNull DataStore2 zoneStates = new DataStore2();
    public final @NotNull ZoneConfig zone;
    public @Nullable AppLovinIncentivizedInterstitial interstitial;
    /**
     * True only while this instance holds its zone's loading flag; it decides whether onShowed and
     * onDestroy clear that flag.
     */
    public boolean wasAdded;

    public AppLovinRewardedAdapter(@NotNull ZoneConfig zone) {
        this.zone = zone;
    }

    @Override
    public boolean isReady() {
        AppLovinIncentivizedInterstitial advertising = this.interstitial;
        if (advertising != null) {
            return advertising.isAdReadyToDisplay();
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> {
            return "Rewarded onDestroy zoneId: " + zone.zoneId + " wasAdded: " + wasAdded;
        });
        if (wasAdded) {
            synchronized (AppLovinRewardedAdapter.zoneStates) {
                // The entry exists here because onLoad created it before wasAdded could become
                // true.
                ZoneState state = (ZoneState) zoneStates.entries.get(zone.zoneId);
                state.loading = false;
            }
        }
    }

    @Override
    public void onLoad() {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> {
            return "Rewarded onLoaded zoneId: " + zone.zoneId;
        });
        boolean shouldLoad;
        // Only one adapter per zone may hold the loading slot
        synchronized (AppLovinRewardedAdapter.zoneStates) {
            HashMap states = zoneStates.entries;
            ZoneState state = (ZoneState) states.get(zone.zoneId);
            // The first adapter for a zone id creates its entry, so later lookups for that id find
            // one.
            if (state == null) {
                state = new ZoneState(new LinkedList<>());
                states.put(zone.zoneId, state);
            }
            // Example: adapters A and B share zone z; A creates the entry and sets loading, then B
            // sees loading true and fails with ALREADY_LOADED until A shows or is destroyed.
            if (state.loading) {
                shouldLoad = false;
            } else {
                state.loading = true;
                shouldLoad = true;
            }
        }
        // Recorded after the lock is left; the preload below also runs outside the lock.
        wasAdded = shouldLoad;
        if (shouldLoad) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> {
                return "Rewarded zoneId: " + zone.zoneId + " was added";
            });
            AppLovinIncentivizedInterstitial vignette = new AppLovinIncentivizedInterstitial(zone.zoneId);
            // Load results come back through AppLovinRewardedLoadListener, which is handed this
            // adapter.
            vignette.preload(new AppLovinRewardedLoadListener(this));
            interstitial = vignette;
        } else  {
            XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> {
                return "Rewarded zoneId: " + zone.zoneId + " already loaded";
            });
            LoadableListener listener = getLoadListener();
            if (listener != null) {
                // A refused call creates no interstitial of its own.
                listener.onFailedToLoad(new AdapterLoadError.RequestFailed(null, "ALREADY_LOADED", null));
            }
        }
    }

    @Override
    public void onShowed(@NotNull Activity activity) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> {
            return "Rewarded onShowed zoneId: " + zone.zoneId;
        });
        // Without an interstitial the show fails with NO_LONGER_AVAILABLE and the zone flag is
        // left as it is.
        if (interstitial == null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> {
                return "Rewarded ShowFailed zoneId: " + zone.zoneId + " NO_LONGER_AVAILABLE";
            });
            AdapterShowListener listener = getShowListener();
            if (listener != null) {
                listener.onFailedToShow(new AdapterShowError.ShowFailed(null, "NO_LONGER_AVAILABLE"));
            }
        } else  {
            ApplovinRewardState laggingToken = new ApplovinRewardState();
            ApplovinRewardedDisplayListener droppedAmount = new ApplovinRewardedDisplayListener(this, laggingToken);
            AppLovinIncentivizedInterstitial vignette = interstitial;
            if (vignette != null) {
                // The reward state fills two listener slots and the display listener the other
                // two.
                vignette.show(activity, laggingToken, laggingToken, droppedAmount, droppedAmount);
            }

            XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> {
                return "Early release of zoneId " + zone.zoneId;
            });
            // Clearing the flag as soon as the show is requested lets another adapter load the
            // same zone while this ad is up; wasAdded is then reset so onDestroy does not clear a
            // flag a later adapter may have set.
            if (wasAdded) {
                synchronized (zoneStates) {
                    ZoneState state = (ZoneState) zoneStates.entries.get(zone.zoneId);
                    state.loading = false;
                }
            }

            wasAdded = false;
        }
    }
}
