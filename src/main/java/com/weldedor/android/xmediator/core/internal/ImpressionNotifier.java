/*
 * Turns a banner's impression outcome into tracking events and listener callbacks. start chooses a
 * tracker and subscribes handleResult to it. The tracker is callback-driven when the ad supports
 * impression callbacks and the caller enables them. Otherwise it is viewability-based, with a
 * configuration looked up per network. A success runs reportImpression, which records the show and
 * the impression, builds ImpressionData from the stored load result and passes it to the analytics
 * router and the listener. An error is logged and, if a toggle allows it, tracked as a show
 * failure. onAdapterImpression stores network impression info and forwards to the tracker.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.BannerKt;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.HelperMethodsKt;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;
import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class ImpressionNotifier {
    public final DispatcherHolder adapterFactory;
    public final CoroutineScope scope;
    public final ValueWrapper context;
    public final ImpressionTracker eventTracker;
    public final String tag;
    public final AdTypeLogger logger;
    /**
     * Lifecycle provider that only the viewability-based tracker receives.
     */
    public final LifecycleFlowProvider impressionTracker;
    public final ViewabilityConfigurationService settings;
    /**
     * The handler, listener and placement id stay null until start runs.
     */
    public ImpressionTracker2 handler;
    public ImpressionNotifier2 listener;
    public String placementId;
    public boolean callbackEnabled;
    /**
     * Set by onAdapterImpression and passed to trackImpression. It stays null if the network never
     * reports an impression.
     */
    public AdapterImpressionInfo impressionInfo;

    public ImpressionNotifier(
            DispatcherHolder dispatchers,
            CoroutineScope scope,
            ValueWrapper loadResult,
            ImpressionTracker eventTracker,
            String tag,
            AdTypeLogger logger,
            ViewabilityConfigurationService settings
    ) {
        this.adapterFactory = dispatchers;
        this.scope = scope;
        this.context = loadResult;
        this.eventTracker = eventTracker;
        this.tag = tag;
        this.logger = logger;
        this.impressionTracker = new LifecycleFlowProvider();
        this.settings = settings;
    }

    public final void start(
            DelayStateProvider delayState,
            ImpressionNotifier2 listener,
            String placementId,
            boolean callbackEnabled
    ) {
        this.listener = listener;
        this.placementId = placementId;
        this.callbackEnabled = callbackEnabled;
        // Both conditions must hold for callback mode. For example, an ad that supports callbacks
        // but has callbackEnabled false still gets the viewability tracker.
        this.handler = (ImpressionTracker2)(
                (this.useImpressionCallback() && this.callbackEnabled)
                        ? new BannerImpressionTracker(this.scope, delayState, this.tag)
                        : new BannerViewabilityImpressionTracker(
                        this.adapterFactory,
                        this.scope,
                        delayState,
                        this.getViewabilityConfiguration(),
                        this.tag,
                        this.impressionTracker
                )
        );
        // Results come back asynchronously through handleResult, so the tracker decides when
        // reporting happens.
        this.handler.start((Function1<ImpressionResult, Unit>) result -> handleResult(this, result));
    }

    public static final Unit handleResult(ImpressionNotifier notifier, ImpressionResult result) {
        // Only ImpressionSuccess and ResultCode are handled. Any other result type throws
        // NoWhenBranchMatchedException.
        if (result instanceof ImpressionSuccess) {
            notifier.reportImpression();
        } else {
            if (!(result instanceof ResultCode)) {
                throw new NoWhenBranchMatchedException();
            }

            ResultCode error = (ResultCode) result;
            notifier.logError(error);
            if (XMediatorToggles.INSTANCE.getBannerImpressionErrorEnabled$com_weldedor_android_xmediator_core()) {
                // The show is recorded under the placement id before the failure, which carries
                // the error code and a null message.
                notifier.eventTracker.onShow(notifier.placementId);
                notifier.eventTracker.trackShowError(new ShowError.ShowFailed(Integer.valueOf(error.code), null));
            }
        }

        return Unit.INSTANCE;
    }

    public final void onAdapterImpression(AdapterImpressionInfo impressionInfo) {
        this.impressionInfo = impressionInfo;
        this.log(Level.INFO, () -> ImpressionNotifier.networkRecordedMessage(this));
        ImpressionTracker2 localHandler = this.handler;
        if (localHandler != null) {
            // If start has not run yet there is no handler, and the network's impression is not
            // forwarded.
            localHandler.notifyImpression();
        }
    }

    public final void reportImpression() {
        this.eventTracker.onShow(this.placementId);
        // The action id returned here becomes part of the ImpressionData built below.
        String impressionActionId = this.eventTracker.trackImpression(this.impressionInfo);
        ImpressionData.Companion companion = ImpressionData.Companion;
        LoadResult loadResult = AdapterResultMapper.toLoadResult(this.context.value);
        String adPlacementId = this.context.value.getPlacementId();
        ImpressionData impressionData = companion.from(impressionActionId, loadResult, adPlacementId, this.placementId, this.context.value.getAdType());
        this.log(Level.INFO, () -> ImpressionNotifier.successMessage(this));
        // If ImpressionData.from yields null, neither analytics nor the listener hears of the
        // impression, though the success is still logged.
        if (impressionData != null) {
            // Routing happens only when a router instance has been set up.
            if (AnalyticsEventRouter.instance != null) {
                AnalyticsEventRouter.routeImpression(impressionData);
            }
            ImpressionNotifier2 localListener = this.listener;
            if (localListener != null) {
                localListener.notifyImpression(impressionData);
            }
        }
    }

    public final void logError(ResultCode resultCode) {
        this.log(Level.WARN, () -> ImpressionNotifier.errorMessage(this, resultCode));
    }

    private boolean useImpressionCallback() {
        return BannerKt.useImpressionCallback(this.context.value, this.settings);
    }

    private ViewabilityConfiguration getViewabilityConfiguration() {
        ViewabilityConfiguration configuration;
        // With a loaded adapter, the lookup is keyed by ad type, mediation key, mapped sub-network
        // and placement id. Without one, it falls back to the ad type's default.
        LoadSuccess adapterInstance = this.context.value.getFirstAdapterInstance();
        if (adapterInstance != null) {
            AdType adType = this.context.value.getAdType();
            String helperValue = HelperMethodsKt.constantValue;
            configuration = this.settings.findConfiguration(
                    adType,
                    adapterInstance.getInformation().getMediationKey(),
                    adapterInstance.getMappedSubNetwork(),
                    this.context.value.getPlacementId()
            );
        } else {
            AdType adType = this.context.value.getAdType();
            configuration = this.settings.findDefaultConfiguration(adType);
        }

        return configuration;
    }

    public final void log(Level level, Function0<String> message) {
        // The message supplier is wrapped rather than invoked here, so formatting waits until the
        // logger calls it.
        this.logger.log(level, () -> ImpressionNotifier.formatLog(this, message));
    }

    public static final String successMessage(ImpressionNotifier notifier) {
        return "Impression result success. " + notifier.context.value.networkDescription();
    }

    public static final String errorMessage(ImpressionNotifier notifier, ResultCode resultCode) {
        // This produces text such as "(lid:<lifecycle id>) Impression result error: <network>
        // code=3, message=<text>".
        return "(lid:" + notifier.context.value.getAdLifecycle().getLifecycleId() + ") Impression result error: " + notifier.context.value.networkDescription() + " code=" + resultCode.code + ", message=" + resultCode.message;
    }

    public static final String networkRecordedMessage(ImpressionNotifier notifier) {
        return "Network recorded impression. " + notifier.context.value.networkDescription();
    }

    public static final String formatLog(ImpressionNotifier notifier, Function0 message) {
        // Every log line is prefixed with the tag, as in "(banner) ImpressionNotifier: ...".
        return "(" + notifier.tag + ") ImpressionNotifier: " + (String) message.invoke();
    }
}
