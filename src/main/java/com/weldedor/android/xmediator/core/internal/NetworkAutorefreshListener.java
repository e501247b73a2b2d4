/*
 * Handles load results that a banner's ad network produces on its own refresh, after mediation has
 * already delivered a success. Each callback reads that earlier success from the held load result,
 * and when there is none it logs an error and stops. A failure turns the earlier success into a
 * failed instance result, and a load turns it into a refreshed one with a recomputed eCPM.
 * buildState wraps either outcome into a new load result with a fresh request id. That result is
 * tracked, then reported to the banner's listener as a no-fill or handed to the banner to show the
 * refreshed ad.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.api.entities.LoadError;
import com.drabenex.xmediator.core.api.listeners.LoadListener;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper;
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;
import com.drabenex.xmediator.core.utils.logging.Level;

import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class NetworkAutorefreshListener implements LoadableListener {
    public final Banner banner;
    public final BannerAdapter adapter;
    public final InternalLoadResult stateHolder;
    public final AdTypeLogger logger;
    public final EventDispatcher stateStore;
    public final AdLifecycleFactory placementResolver;

    public NetworkAutorefreshListener(Banner banner, BannerAdapter adapter, InternalLoadResult stateHolder, AdTypeLogger logger, EventDispatcher stateStore, AdLifecycleFactory placementResolver, WaterfallResolver adRequestFactory) {
        adapter.getClass();
        this.banner = banner;
        this.adapter = adapter;
        this.stateHolder = stateHolder;
        this.logger = logger;
        this.stateStore = stateStore;
        this.placementResolver = placementResolver;
    }

    public static final String failureWithoutPreviousSuccessMessage() {
        return "Network autorefresh failed. Previous success was null!";
    }

    public static final String loadWithoutPreviousSuccessMessage() {
        return "Network autorefresh failed. Previous success was null!";
    }

    public static final String autorefreshSucceededMessage() {
        return "Network autorefresh succeeded.";
    }

    @Override
    public final void onFailedToLoad(AdapterLoadError reason) {
        reason.getClass();
        // The earlier success is the first adapter instance of the held result; all later steps
        // derive from it.
        LoadSuccess previousSuccess = this.stateHolder.getFirstAdapterInstance();
        if (previousSuccess == null) {
            this.logger.log(Level.ERROR, NetworkAutorefreshListener::failureWithoutPreviousSuccessMessage);
            return;
        } else {
            this.logger.log(Level.INFO, () -> { return NetworkAutorefreshListener.describeAutorefreshFailure(reason); });
            FailureInstanceResult instanceResult = previousSuccess.failed(AdapterLoadErrorMapper.toInstanceError(reason));
            InternalLoadResult result = this.buildState(instanceResult);
            this.stateStore.trackRequest(result);
            LoadListener listener = this.banner.getListener();
            if (listener != null) {
                // The listener always gets NoFill whatever the adapter's reason was; the reason
                // itself is carried only in the instance result.
                LoadError errorType = LoadError.NoFill.INSTANCE;
                // A banner without a listener still has the failure tracked above.
                listener.onFailedToLoad(errorType, AdapterResultMapper.toLoadResult(result));
            }
        }

    }

    @Override
    public final void onLoaded(String subNetwork) {
        // A bare sub-network name becomes load info with a null creative id and no extra data,
        // then follows the same path as a full load.
        this.onLoaded(new AdapterLoadInfo(subNetwork, null, MapsKt.emptyMap()));
    }

    public static final String describeAutorefreshFailure(AdapterLoadError reason) {
        return "Network autorefresh failed. Error: code=" + reason.getCode() + ", message=" + reason.getMessage();
    }

    @Override
    public final void onLoaded(AdapterLoadInfo lazyLoadInfo) {
        lazyLoadInfo.getClass();
        LoadSuccess previousSuccess = this.stateHolder.getFirstAdapterInstance();
        if (previousSuccess == null) {
            this.logger.log(Level.ERROR, NetworkAutorefreshListener::loadWithoutPreviousSuccessMessage);
            return;
        } else {
            this.logger.log(Level.INFO, NetworkAutorefreshListener::autorefreshSucceededMessage);
            InstanceInformation2 ins = previousSuccess.getInformation();
            // The eCPM is recomputed from the load info, the earlier instance's eCPM and its
            // instance name.
            InternalLoadResult result = this.buildState(previousSuccess.refreshed(lazyLoadInfo.getSubNetwork(), lazyLoadInfo.getCreativeId(), ScoreCalculator.calculateEcpm(lazyLoadInfo, ins.getEcpm(), ins.getInstanceName())));
            this.stateStore.trackRequest(result);
            this.banner.refreshBannerByNetwork$com_weldedor_android_xmediator_core(this.adapter, result);
        }
    }

    public final InternalLoadResult buildState(LoadResultRaw instanceResult) {
        // The placement is resolved again from the banner's placement id on every callback.
        AdLifecycle placement = placementResolver.create(this.banner.getPlacementId());
        List results = CollectionsKt.listOf(instanceResult);
        // A new random UUID makes each autorefresh its own tracked request.
        String requestId = UUID.randomUUID().toString();
        // The held result field is never reassigned, so every later callback starts again from the
        // same earlier success.
        return this.stateHolder.copyWith(
                requestId,
                results,
                placement);
    }
}
