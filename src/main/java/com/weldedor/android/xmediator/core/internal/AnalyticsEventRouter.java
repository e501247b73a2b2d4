/*
 * Forwards app events, ad impressions and purchases to each analytics service that the plugin
 * provider returns, converting each public entity into its plugin-side counterpart. Each of the
 * three route methods first checks a toggle and does nothing while routing is off. Otherwise it
 * loops over the services and builds a fresh plugin entity for each one. A failure inside one
 * service's call is caught and logged as a warning under the analytics routing tag, with the full
 * stack trace, and the loop moves on to the next service.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.api.entities.CustomProperties;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.PurchaseEvent;
import com.drabenex.xmediator.core.domain.plugin.AnalyticsService;
import com.drabenex.xmediator.core.domain.plugin.PluginServiceProvider;
import com.drabenex.xmediator.core.domain.plugin.entities.AnalyticsAppEvent;
import com.drabenex.xmediator.core.domain.plugin.entities.AnalyticsImpressionData;
import com.drabenex.xmediator.core.domain.plugin.entities.AnalyticsPurchaseEvent;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Map;

import kotlin.ExceptionsKt;
import kotlin.collections.MapsKt;

/**
 * Routes analytics events to external plugins, mapping public API entities
 * to plugin-facing types.
 */
public final class AnalyticsEventRouter {
    public static volatile AnalyticsEventRouter instance;

    /**
     * Builds an AnalyticsAppEvent from the event's name, properties and custom flag. A null
     * properties object, or a null map from it, becomes an empty map, so services never receive a
     * null property map.
     */
    public static void routeAppEvent(AppEvent event) {
        if (XMediatorToggles.INSTANCE.isPluginAnalyticsEventRoutingEnabled$com_weldedor_android_xmediator_core()) {
            for (AnalyticsService analytics : PluginServiceProvider.INSTANCE.allAnalytics$com_weldedor_android_xmediator_core()) {
                try {
                    String name = event.getName();
                    CustomProperties properties = event.getProperties();
                    Map<String, Object> all;
                    // The assignment sits inside the condition so getAll() is called once, and
                    // only when properties is non-null.
                    if (properties == null || (all = properties.getAll()) == null) {
                        all = MapsKt.emptyMap();
                    }
                    // The custom flag is a nullable Boolean and is passed through unchanged, null
                    // included.
                    Boolean isCustom = event.getCustom$com_weldedor_android_xmediator_core();
                    analytics.logEvent(new AnalyticsAppEvent(name, all, isCustom));
                } catch (Exception e) {
                    // Catching per service keeps one failing service from stopping delivery to the
                    // rest; only Exception is caught, so an Error still propagates out of the
                    // loop.
                    XMediatorLogger.INSTANCE.warning_brL6HTI(AnalyticsRoutingLogTag.tag, () -> appEventErrorMessage(e));
                }
            }
        }
    }

    /**
     * Reads ten impression fields per service and wraps them in an AnalyticsImpressionData; a
     * throwing getter is caught like a throwing service.
     */
    public static void routeImpression(ImpressionData impression) {
        if (XMediatorToggles.INSTANCE.isPluginAnalyticsEventRoutingEnabled$com_weldedor_android_xmediator_core()) {
            for (AnalyticsService analytics : PluginServiceProvider.INSTANCE.allAnalytics$com_weldedor_android_xmediator_core()) {
                try {
                    float ecpm = impression.getEcpm();
                    float revenue = impression.getRevenue();
                    String subNetworkName = impression.getSubNetworkName();
                    String mediation = impression.getMediation();
                    String adNetwork = impression.getAdNetwork();
                    String creativeId = impression.getCreativeId();
                    String placementId = impression.getPlacementId();
                    String adSpace = impression.getAdSpace();
                    String impressionId = impression.getId();
                    String adType = impression.getAdType();
                    // The argument order differs from the read order: mediation and adNetwork come
                    // before subNetworkName, and adSpace before placementId. Keep it in step with
                    // the constructor's parameter order when editing.
                    analytics.logImpression(new AnalyticsImpressionData(ecpm, revenue, mediation, adNetwork,
                            subNetworkName, creativeId, adSpace, placementId, impressionId, adType));
                } catch (Exception e) {
                    XMediatorLogger.INSTANCE.warning_brL6HTI(AnalyticsRoutingLogTag.tag, () -> impressionErrorMessage(e));
                }
            }
        }
    }

    /**
     * Passes amount, currency, SKU and name straight through; a failure in any getter or in
     * logPurchase is caught per service.
     */
    public static void routePurchase(PurchaseEvent purchase) {
        if (XMediatorToggles.INSTANCE.isPluginAnalyticsEventRoutingEnabled$com_weldedor_android_xmediator_core()) {
            for (AnalyticsService analytics : PluginServiceProvider.INSTANCE.allAnalytics$com_weldedor_android_xmediator_core()) {
                try {
                    analytics.logPurchase(new AnalyticsPurchaseEvent(purchase.getAmount(), purchase.getCurrency(),
                            purchase.getSku(), purchase.getName()));
                } catch (Exception e) {
                    XMediatorLogger.INSTANCE.warning_brL6HTI(AnalyticsRoutingLogTag.tag, () -> purchaseErrorMessage(e));
                }
            }
        }
    }

    /**
     * Each message builder puts a route-specific label in front of the exception's full stack
     * trace rendered as a string; the impression builder labels it ad revenue.
     */
    public static final String appEventErrorMessage(Exception e) {
        return "Error routing app event: " + ExceptionsKt.stackTraceToString(e);
    }

    public static final String purchaseErrorMessage(Exception e) {
        return "Error routing purchase: " + ExceptionsKt.stackTraceToString(e);
    }

    public static final String impressionErrorMessage(Exception e) {
        return "Error routing ad revenue: " + ExceptionsKt.stackTraceToString(e);
    }
}
