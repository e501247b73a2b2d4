/*
 * Tracks one fullscreen ad's display and reports it to the event dispatcher. onShow records the ad
 * space and the start times from the clock; onShowed or onImpressionError fixes the showed delay
 * once; onImpression stores the adapter's impression info and reports the impression; onClick and
 * onClose report clicks and the close with the visible duration. Each report sends the session
 * tracker combined with the latest stored impression info. onShow must come first, since the
 * delays and durations are measured from the times it stores.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FullscreenAdNotifier {

    @NotNull
    public final InternalLoadResult sessionTracker;
    
    @NotNull
    public final EventDispatcher eventDispatcher;
    
    @NotNull
    public final Clock clock;
    
    /**
     * Ad space from the last onShow; null before it.
     */
    @Nullable
    public String adSpace;
    
    /**
     * Null until the first onShowed or onImpressionError sets it; later calls keep the first
     * value.
     */
    @Nullable
    public Long showedDelayMillis;
    
    @Nullable
    public Long showTimeMillis;
    
    public long showStartTime;
    
    public long visibleDurationMillis;
    
    @Nullable
    public AdapterImpressionInfo impressionInfo;
    
    public FullscreenAdNotifier(@NotNull InternalLoadResult sessionTracker, @NotNull EventDispatcher eventDispatcher, @NotNull UptimeClock clock) {
        this.sessionTracker = sessionTracker;
        this.eventDispatcher = eventDispatcher;
        this.clock = clock;
    }

    @NotNull
    public static final String onShowMessage(@NotNull String str) {
        return "#onShow adSpace=" + str;
    }

    @NotNull
    public static final String closeMessage() {
        return "#notifyClose";
    }

    @NotNull
    public static final String showedMessage() {
        return "#notifyShowed";
    }
    
    public final void onShow(@Nullable String adSpace) {
        LogHelper.logDebug("IAFFullscreenAdNotifier", () -> onShowMessage(adSpace));
        this.adSpace = adSpace;
        // Two clock reads: a non-null showTimeMillis enables the close duration, while
        // showStartTime is the base of the showed delay.
        this.showTimeMillis = this.clock.now();
        this.showStartTime = this.clock.now();
    }
    
    public final void onClose() {
        LogHelper.logDebug("IAFFullscreenAdNotifier", FullscreenAdNotifier::closeMessage);
        Long localShowTime = this.showTimeMillis;
        // Without a prior onShow the duration is not recomputed and keeps its last value, which is
        // zero at first. Example: shown at 1000 and closed at 4500 gives 3500.
        if (localShowTime != null) {
            long longValue = localShowTime.longValue();
            this.visibleDurationMillis = this.clock.now() - longValue;
        }
        InternalLoadResult context = this.sessionTracker.withImpressionInfo(this.impressionInfo);
        EventDispatcher dispatcher = this.eventDispatcher;
        long visibleDurationMillis = this.visibleDurationMillis;
        String localAdSpace = this.adSpace;
        
        ShowDetails event = new ShowDetails(this.showedDelayMillis, 0L, visibleDurationMillis, null, 0L, null, null);
        dispatcher.trackClosed(context, event, localAdSpace);
    }
    
    public final void onShowed() {
        LogHelper.logDebug("IAFFullscreenAdNotifier", FullscreenAdNotifier::showedMessage);
        if (this.showedDelayMillis == null) {
            // Example: onShow at 1000 and onShowed at 1250 give a delay of 250; a second onShowed
            // leaves it at 250.
            long showedDelay = this.clock.now() - this.showStartTime;
            this.showedDelayMillis = showedDelay;
        }
    }

    @NotNull
    public static final String clickMessage() {
        return "#notifyClick";
    }

    @NotNull
    public static final String impressionMessage(@Nullable AdapterImpressionInfo adapterImpressionInfo) {
        return "#notifyImpression impressionInfo=" + adapterImpressionInfo;
    }

    @NotNull
    public static final String impressionErrorMessage(@NotNull ShowError error) {
        return "#notifyImpressionError " + error;
    }
    
    public final void onClick() {
        LogHelper.logDebug("IAFFullscreenAdNotifier", FullscreenAdNotifier::clickMessage);
        EventDispatcher dispatcher = this.eventDispatcher;
        // Uses the impression info from the last onImpression, or null if none has come yet.
        InternalLoadResult context = this.sessionTracker.withImpressionInfo(this.impressionInfo);
        String localAdSpace = this.adSpace;
        
        ShowDetails event = new ShowDetails(this.showedDelayMillis, 0L, null, null, 0L, null, null);
        dispatcher.trackClicked(context, event, localAdSpace);
    }
    
    @NotNull
    public final String onImpression(@Nullable AdapterImpressionInfo impressionInfo) {
        LogHelper.logDebug("IAFFullscreenAdNotifier", () -> impressionMessage(impressionInfo));
        // Kept so later click, close and impression-error reports carry the same info.
        this.impressionInfo = impressionInfo;
        InternalLoadResult context = this.sessionTracker.withImpressionInfo(impressionInfo);
        Map<String, Object> extras;
        Object creativeTypeObj;
        if (impressionInfo != null && (extras = impressionInfo.getExtras()) != null) {
            creativeTypeObj = extras.get("creative_type");
        } else {
            creativeTypeObj = null;
        }
        // The creative_type extra is passed on only when it is a String; a missing extra, missing
        // info or another type gives null.
        String creativeType = creativeTypeObj instanceof String ? (String) creativeTypeObj : null;
        // Returns whatever string the dispatcher produces for this impression.
        return this.eventDispatcher.trackImpression(context, 0L, null, this.adSpace, 0L, this.showedDelayMillis, creativeType);
    }
    
    public final void onImpressionError(@NotNull ShowError error) {
        LogHelper.logDebug("IAFFullscreenAdNotifier", () -> impressionErrorMessage(error));
        if (this.showedDelayMillis == null) {
            long showedDelay = this.clock.now() - this.showStartTime;
            this.showedDelayMillis = showedDelay;
        }
        this.eventDispatcher.trackImpressionError(this.sessionTracker.withImpressionInfo(this.impressionInfo), 0L, error, null, this.adSpace, 0L, this.showedDelayMillis);
    }
}
