/*
 * Guards ad placement loads. loadPlacement first rejects the load with AppDisabledError when the
 * app is disabled. When settings-based placements are on, it then rejects it with
 * PlacementDisabledError if the placement id is not in the known set. A load that passes both
 * checks runs LoadAdSuspendLambda on the DispatcherHolder's context, given this loader, the id,
 * the custom properties and the full load data.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import com.drabenex.xmediator.core.api.entities.CustomProperties;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.BuildersKt;

public final class PlacementLoader {
    public final Application application;
    public final BannerAdapterFactory defaultBidCalculator;
    public final AdFormat2 adFormat;
    public final DispatcherHolder dispatcherProvider;
    public final ValueSetHolder settingsValues;
    public final UuidGenerator uuidGenerator;

    public PlacementLoader(Application application, BannerAdapterFactory defaultBidCalculator, AdFormat2 adFormat2, DispatcherHolder dispatcherHolder) {
        // Each loader gets its own PlaceholderHandler, which serves as its UUID generator.
        PlaceholderHandler placeholderHandler = new PlaceholderHandler();
        // Read through a lazy holder, which builds the value set on first access.
        ValueSetHolder serverStatusRepository = ServiceLocator.debugRetrofitLazy.getValue();
        // These null checks run before any field is set, so a null argument fails construction
        // outright.
        defaultBidCalculator.getClass();
        adFormat2.getClass();
        dispatcherHolder.getClass();
        serverStatusRepository.getClass();
        this.application = application;
        this.defaultBidCalculator = defaultBidCalculator;
        this.adFormat = adFormat2;
        this.uuidGenerator = placeholderHandler;
        this.dispatcherProvider = dispatcherHolder;
        this.settingsValues = serverStatusRepository;
    }

    /**
     * Static, so the logging lambdas capture only the placement id string and not the loader.
     */
    public static final String appDisabledMessage(String str) {
        StringBuilder sb = new StringBuilder("App disabled, placement_id = ");
        sb.append(str);
        sb.append(" skipping load");
        return sb.toString();
    }

    public static final String placementDisabledMessage(String str) {
        return "Placement disabled, placement_id = " + str + " is not valid skipping load";
    }

    public final Object loadPlacement(AdLoadData adLoadData, Continuation continuation) {
        String str = adLoadData.placement;
        CustomProperties properties = adLoadData.customProperties;
        XMediatorToggles toggles = XMediatorToggles.INSTANCE;
        // The app-disabled check runs first, so a disabled app reports AppDisabledError even for
        // an unknown placement.
        if (toggles.isAppDisabled$com_weldedor_android_xmediator_core()) {
            AdProviderLogger.logDebug(String.valueOf(this.adFormat), () -> appDisabledMessage(str));
            return EitherKt.error(AppDisabledError.INSTANCE);
        }
        if (toggles.isUseSettingsPlacementsEnabled$com_weldedor_android_xmediator_core()) {
            ValueSetHolder valueSetHolder = this.settingsValues;
            valueSetHolder.getClass();
            // Once the settings check is active, the placement id must be non-null.
            str.getClass();
            Set set = valueSetHolder.values;
            // Without a known placement set every placement is allowed
            if (set != null ? !set.contains(str) : false) {
                AdProviderLogger.logDebug(String.valueOf(this.adFormat), () -> placementDisabledMessage(str));
                return EitherKt.error(PlacementDisabledError.INSTANCE);
            }
        }
        // withContext may return COROUTINE_SUSPENDED; the load result then reaches the caller
        // through the continuation.
        return BuildersKt.withContext((CoroutineContext) this.dispatcherProvider.dispatcherContext.getValue(), new LoadAdSuspendLambda(this, str, properties, adLoadData), continuation);
    }
}
