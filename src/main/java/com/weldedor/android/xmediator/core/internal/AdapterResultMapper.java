package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.InstanceInformation;
import com.drabenex.xmediator.core.api.entities.InstanceResult;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Static helpers that fold adapter-reported load and impression data into a LoadSuccess and turn
 * internal load results into the public LoadResult.
 */
public abstract class AdapterResultMapper {

    public static final String revenuePrecisionMessage(String revenuePrecision) {
        return StringConcat.concat("impression reported with revenue_precision=", revenuePrecision);
    }

    public static final String loadSubNetworkReplacedMessage(LoadSuccess loadSuccess, AdapterLoadInfo adapterLoadInfo) {
        return "subNetwork=" + loadSuccess.subNetwork + " was replaced by reported_sub_network=" + adapterLoadInfo.getSubNetwork();
    }

    /**
     * Returns the input unchanged unless extras hold a "reported_ecpm" whose text parses as a
     * float, e.g. "1.25" gives 1.25f while "abc" or a missing key keeps the original.
     */
    public static final LoadSuccess applyLoadReportedEcpm(LoadSuccess loadSuccess, AdapterLoadInfo adapterLoadInfo) {
        Map<String, Object> extras = adapterLoadInfo.getExtras();
        Object reportedEcpmValue;
        String reportedEcpmText;
        Float reportedEcpm;
        if (extras != null && (reportedEcpmValue = extras.get("reported_ecpm")) != null
                && (reportedEcpmText = reportedEcpmValue.toString()) != null) {
            reportedEcpm = StringsKt.toFloatOrNull(reportedEcpmText);
        } else {
            reportedEcpm = null;
        }
        if (reportedEcpm == null) {
            return loadSuccess;
        }
        float ecpm = reportedEcpm.floatValue();
        String updatedSubNetwork;
        // The adapter's sub network wins only when it is non-null; otherwise the loaded value is
        // kept.
        if (adapterLoadInfo.getSubNetwork() != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(ExtraTimeLog.TAG,
                    () -> loadSubNetworkReplacedMessage(loadSuccess, adapterLoadInfo));
            updatedSubNetwork = adapterLoadInfo.getSubNetwork();
        } else {
            updatedSubNetwork = loadSuccess.subNetwork;
        }
        String creativeId = adapterLoadInfo.getCreativeId();
        if (creativeId == null) {
            creativeId = loadSuccess.creativeId;
        }
        // The mask 99 marks which arguments are left at the original's values, so the null and 0L
        // placeholders are not written into the copy.
        return LoadSuccess.copy$default(loadSuccess, null, 0L, updatedSubNetwork, creativeId, ecpm, null, 99);
    }

    public static final String impressionSubNetworkReplacedMessage(LoadSuccess loadSuccess, AdapterImpressionInfo adapterImpressionInfo) {
        StringBuilder builder = new StringBuilder("subNetwork=").append(loadSuccess.subNetwork)
                .append(" was replaced by reported_sub_network=");
        Object reportedSubNetwork = adapterImpressionInfo.getExtras().get("reported_sub_network");
        return builder.append(reportedSubNetwork instanceof String ? (String) reportedSubNetwork : null).toString();
    }

    /**
     * Nothing is applied without an impression eCPM; with one, the eCPM, sub network and revenue
     * precision may all change.
     */
    public static final LoadSuccess applyImpressionInfo(LoadSuccess loadSuccess, AdapterImpressionInfo adapterImpressionInfo) {
        Float reportedEcpm = adapterImpressionInfo.getEcpm();
        if (reportedEcpm == null) {
            return loadSuccess;
        }
        float ecpm = reportedEcpm.floatValue();
        String revenuePrecision = null;
        // Revenue precision is read only while its toggle is on, so with the toggle off the stored
        // precision is kept.
        if (XMediatorToggles.INSTANCE.isTrackRevenuePrecisionEnabled$com_weldedor_android_xmediator_core()) {
            Object it = adapterImpressionInfo.getExtras().get("revenue_precision");
            if (it instanceof String) {
                revenuePrecision = (String) it;
            }
        }
        if (revenuePrecision != null) {
            String reportedPrecision = revenuePrecision;
            XMediatorLogger.INSTANCE.debug_brL6HTI(ExtraTimeLog.TAG,
                    () -> revenuePrecisionMessage(reportedPrecision));
        }
        String updatedSubNetwork = null;
        Object reportedSubNetwork = adapterImpressionInfo.getExtras().get("reported_sub_network");
        // Only a String "reported_sub_network" replaces the sub network; any other type, or none,
        // keeps the loaded one.
        if ((reportedSubNetwork instanceof String ? (String) reportedSubNetwork : null) != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(ExtraTimeLog.TAG,
                    () -> impressionSubNetworkReplacedMessage(loadSuccess, adapterImpressionInfo));
            Object replacement = adapterImpressionInfo.getExtras().get("reported_sub_network");
            if (replacement instanceof String) {
                updatedSubNetwork = (String) replacement;
            }
        } else {
            updatedSubNetwork = loadSuccess.subNetwork;
        }
        String str2 = revenuePrecision != null ? revenuePrecision : loadSuccess.revenuePrecision;
        // Mask 75 keeps the original creative id, unlike the load path, which may replace it.
        return LoadSuccess.copy$default(loadSuccess, null, 0L, updatedSubNetwork, null, ecpm, str2, 75);
    }

    /**
     * Maps each internal instance result to its public counterpart, keeping input order.
     */
    public static final LoadResult toLoadResult(InternalLoadResult internalLoadResult) {
        String waterfallId = internalLoadResult.waterfallId;
        Iterable instances = internalLoadResult.instances;
        ArrayList destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(instances, 10));
        for (ProviderFactory item : (Iterable<ProviderFactory>) instances) {
            InstanceResult instanceResult;
            if (item instanceof FailureInstanceResult) {
                FailureInstanceResult failureResult = (FailureInstanceResult) item;
                InstanceResult.Failure failure = new InstanceResult.Failure(new InstanceInformation(
                        failureResult.instance.instanceId, failureResult.instance.instanceName,
                        failureResult.instance.className, failureResult.instance.ecpm),
                        failureResult.latency, failureResult.error, null);
                instanceResult = failure;
            } else if (item instanceof LoadSuccess) {
                LoadSuccess loadSuccess = (LoadSuccess) item;
                InstanceResult.Success success = new InstanceResult.Success(new InstanceInformation(
                        loadSuccess.information.instanceId, loadSuccess.information.instanceName,
                        loadSuccess.information.className, loadSuccess.information.ecpm),
                        loadSuccess.latency, loadSuccess.subNetwork, loadSuccess.creativeId, loadSuccess.ecpm,
                        loadSuccess.mapping.name, loadSuccess.getMappedSubNetwork(), null);
                instanceResult = success;
            } else if (item instanceof UnusedResult) {
                UnusedResult unusedResult = (UnusedResult) item;
                InstanceResult.Unused unused = new InstanceResult.Unused(new InstanceInformation(
                        unusedResult.information.instanceId, unusedResult.information.instanceName,
                        unusedResult.information.className, unusedResult.information.ecpm));
                instanceResult = unused;
            } else {
                throw new NoWhenBranchMatchedException();
            }
            destination.add(instanceResult);
        }
        Map extras = internalLoadResult.extras;
        return new LoadResult(waterfallId, destination, internalLoadResult.adLifecycle.value, extras);
    }
}
