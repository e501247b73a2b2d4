/*
 * Answers metric queries from user properties and lifetime session stats. process resolves the
 * metric, logs the outcome under the capping metrics tag and returns it. Only two metric ids yield
 * a value: the seconds since install, and the summed first eCPM across ad types. Every other
 * listed id logs a warning and returns no value.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.UserProperties;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

public final class MetricsPropertiesProvider implements MetricsSource {

    public final UserPropertiesHolder userPropertiesSupplier;
    public final SessionTimingRepository configSource;

    public MetricsPropertiesProvider(UserPropertiesHolder userPropertiesSupplier, SessionTimingRepository configSource) {
        this.userPropertiesSupplier = userPropertiesSupplier;
        this.configSource = configSource;
    }

    /**
     * Resolves without suspending, so the metric result is returned directly as the call's value.
     */
    @Override
    public final Object process(Metric impressionRequest, EvaluationContext impressionContext, Continuation continuation) {
        MetricsResult result = resolveMetric(impressionRequest, impressionContext);
        // The message is built inside the lambda, so describeResult runs only when the logger
        // invokes it.
        XMediatorLogger.INSTANCE.info_brL6HTI(CappingLogTags.cappingMetricsTag, () -> {
            return describeResult(result, impressionRequest);
        });
        return result;
    }

    public static final String describeResult(MetricsResult result, Metric impressionRequest) {
        return "Properties Metrics returned " + result + " for " + impressionRequest.id;
    }

    public static final String describeUnhandled(Metric impressionRequest) {
        return "Properties Metrics received unhandled " + impressionRequest.id;
    }

    public static final String describeEmptyAdTypes() {
        return "Properties Metrics received empty adTypes for first ecpm";
    }

    public final MetricsResult resolveMetric(Metric impressionRequest, EvaluationContext impressionContext) {
        // Dispatches on the metric id's enum ordinal. Ordinals 4 and 5 are the only computed
        // cases, and any ordinal outside 0 to 14 throws NoWhenBranchMatchedException.
        switch (impressionRequest.id.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                XMediatorLogger.INSTANCE.warning_brL6HTI(CappingLogTags.cappingMetricsTag, () -> {
                    return describeUnhandled(impressionRequest);
                });
                return NoMetricValue.INSTANCE;
            case 4: {
                UserProperties userProperties = (UserProperties) this.userPropertiesSupplier.getUserProperties().get();
                Date installDate = userProperties.getInstallDate();
                long seconds;
                if (installDate != null) {
                    // Gives whole seconds since install, truncated by integer division. For
                    // example, a 500 ms gap yields 0, and 3,600,000 ms yields 3,600.
                    seconds = (impressionContext.getNow().getTime() - installDate.getTime()) / 1000;
                } else {
                    // No install date known: use the configured duration instead
                    seconds = LifetimeSeconds.sinceFirstActivity(this.configSource.snapshot(EventType.AdOpportunity).getLifetimeStatsReport());
                }
                return new NumericMetricValue(seconds);
            }
            case 5: {
                MetricMatcher metricMatcher = impressionRequest.getMatcher();
                // Passes null when the metric has no matcher, which sumEcpm treats as every ad
                // type.
                Double firstEcpm = sumEcpm(metricMatcher != null ? metricMatcher.getAdTypes() : null);
                // A null sum means the requested ad type set was empty, so the result is reported
                // as no value.
                if (firstEcpm != null) {
                    return new NumericMetricValue(firstEcpm.doubleValue());
                }
                return NoMetricValue.INSTANCE;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Sums the lifetime first eCPM of each requested ad type, counting types with no stored value
     * as zero. It returns null only for an empty set.
     */
    public final Double sumEcpm(Set<? extends AdType> set) {
        Set<? extends AdType> set2;
        // A missing ad type set means all ad types
        if (set == null) {
            set2 = AdType.Companion.all();
        } else {
            set2 = set;
        }
        // An explicitly empty set differs from null: it logs a warning and yields null rather than
        // 0.0.
        if (set2.isEmpty()) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingLogTags.cappingMetricsTag, MetricsPropertiesProvider::describeEmptyAdTypes);
            return null;
        }
        Map<AdType, Float> map = this.configSource.snapshot(EventType.AdOpportunity).getLifetimeStatsReport().getFirstEcpms();
        // A report without first eCPMs is treated as an empty map, so the sum comes out as 0.0.
        if (map == null) {
            map = MapsKt.emptyMap();
        }
        Iterator<? extends AdType> it = set2.iterator();
        double d = 0.0d;
        while (it.hasNext()) {
            Float f = map.get((AdType) it.next());
            // Example: stored values 1.5 and 2.0 for two requested types, with a third requested
            // type absent from the map, sum to 3.5.
            d += f != null ? f.floatValue() : 0.0d;
        }
        return Double.valueOf(d);
    }
}
