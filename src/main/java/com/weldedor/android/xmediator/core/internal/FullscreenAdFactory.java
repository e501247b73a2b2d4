package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

/**
 * Factory to create Fullscreen Ad detectors.
 */
public abstract class FullscreenAdFactory {
    /**
     * Returns null when the detector toggle is off or when there is no ad result or first
     * instance; a warning is logged only for the missing instance.
     */
    public static FullscreenDetector createFullscreenCreative(AdTypeDefinition placementLoader, DispatcherHolder dispatchers, Application app) {
        // Throws NullPointerException early when dispatchers is null.
        dispatchers.getClass();
        if (!XMediatorToggles.INSTANCE.getFullscreenCreativeDetector$com_weldedor_android_xmediator_core()) {
            return null;
        }
        PlacementInfo2 adResult = placementLoader.getAdResult();
        AdInstance2 instance;
        if (adResult != null) {
            instance = adResult.firstInstance;
        } else {
            instance = null;
        }
        if (instance == null) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(FullscreenDetector.DETECTOR_TAG, FullscreenAdFactory::getNoResultMessage);
            return null;
        }
        // Reads getAdResult again, so the result must not become null between the earlier check
        // and this line.
        CreativeAdInfo adInfo = new CreativeAdInfo(instance.getMappedSubNetwork(), instance.mapping.ref, instance.information.type, placementLoader.getAdResult().adLifecycle.id, instance.ecpm, placementLoader.getAdResult().adType);
        return new FullscreenDetector(adInfo, dispatchers, app);
    }

    public static final String getNoResultMessage() {
        return "No ad result success";
    }
}
