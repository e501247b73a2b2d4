/*
 * Builds a fullscreen creative detector for a loaded placement. It returns null when the feature
 * toggle is off, and null with a warning when there is no result or no first adapter instance.
 * Otherwise the detector receives a CreativeAdInfo built from that instance, the result's
 * lifecycle id and ad type, the dispatchers and the application.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

/**
 * Factory to create Fullscreen Ad detectors.
 */
public abstract class FullscreenAdFactory {
    /**
     * dispatchers must be non-null even when the toggle is off, because it is checked before the
     * toggle.
     */
    public static FullscreenDetector createFullscreenCreative(LoadablePair placementLoader, DispatcherProvider dispatchers, Application app) {
        dispatchers.getClass();
        if (!XMediatorToggles.INSTANCE.getFullscreenCreativeDetector()) {
            return null;
        }
        InternalLoadResult adResult = placementLoader.getConfig();
        LoadSuccess instance;
        if (adResult != null) {
            instance = adResult.getFirstAdapterInstance();
        } else {
            instance = null;
        }
        if (instance == null) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(Category.constructor_impl("CREATIVE-DETECTOR"), FullscreenAdFactory::getNoResultMessage);
            return null;
        }
        // String.valueOf turns a null mapping name into the text "null" instead of failing.
        CreativeAdInfo adInfo = new CreativeAdInfo(instance.getMappedSubNetwork(), String.valueOf(instance.getMapping$com_weldedor_android_xmediator_core().getName()), instance.getInformation().getInstanceId(), adResult.getAdLifecycle().getLifecycleId(), instance.getEcpm(), adResult.getAdType());
        return new FullscreenDetector(adInfo, dispatchers, app);
    }

    public static final String getNoResultMessage() {
        return "No ad result success";
    }
}
