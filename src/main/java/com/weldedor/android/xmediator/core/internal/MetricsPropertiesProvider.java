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
import kotlin.time.Duration;

/**
 * Answers capping metric requests from user properties and config; only two request types produce
 * a value, the rest yield NoMetricValue.
 */
public final class MetricsPropertiesProvider implements ActionHandler {

    public final UserPropertiesStore userPropertiesSupplier;
    public final SessionTimingSource configSource;

    public MetricsPropertiesProvider(UserPropertiesStore userPropertiesSupplier, SessionTimingRepository configSource) {
        this.userPropertiesSupplier = userPropertiesSupplier;
        this.configSource = configSource;
    }

    @Override
    public final Object process(ImpressionRequest impressionRequest, ImpressionContext impressionContext, Continuation continuation) {
        // The result is computed before logging so the lazy message lambda reports the same value
        // that is returned.
        AdLoadCallback result = resolveMetric(impressionRequest, impressionContext);
        XMediatorLogger.INSTANCE.info_brL6HTI(CappingLogTags.cappingMetricsTag, () -> {
            return describeResult(result, impressionRequest);
        });
        return result;
    }

    public static final String describeResult(AdLoadCallback result, ImpressionRequest impressionRequest) {
        return "Properties Metrics returned " + result + " for " + impressionRequest.type;
    }

    public static final String describeUnhandled(ImpressionRequest impressionRequest) {
        return "Properties Metrics received unhandled " + impressionRequest.type;
    }

    public static final String describeEmptyAdTypes() {
        return "Properties Metrics received empty adTypes for first ecpm";
    }

    public final AdLoadCallback resolveMetric(ImpressionRequest impressionRequest, ImpressionContext impressionContext) {
        // Dispatch is by enum ordinal, so reordering the request type enum changes which branch
        // runs; ordinals 4 and 5 are the only ones handled.
        switch (impressionRequest.type.ordinal()) {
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
                // Only the supplier's current value is read; a missing install date falls back to
                // the configured default age.
                UserProperties userProperties = (UserProperties) this.userPropertiesSupplier.userProperties.get();
                Date installDate = userProperties.getInstallDate();
                long seconds;
                if (installDate != null) {
                    // Whole seconds since install, truncated: a 90,500 ms gap gives 90. A context
                    // date earlier than install gives a negative value.
                    seconds = (impressionContext.date.getTime() - installDate.getTime()) / 1000;
                } else {
                    // No install date known: use the configured duration instead
                    seconds = Duration.getInWholeSeconds_impl(((SessionTimingRepository) this.configSource).snapshot(EventType.METRICS).config.defaultInstallAge);
                }
                return new NumericMetricValue(seconds);
            }
            case 5: {
                MetricMatcher metricMatcher = impressionRequest.matcher;
                // A null matcher passes null, which sumEcpm treats as every ad type.
                Double firstEcpm = sumEcpm(metricMatcher != null ? metricMatcher.adTypes : null);
                if (firstEcpm != null) {
                    return new NumericMetricValue(firstEcpm.doubleValue());
                }
                // Only reached when the ad type set is empty, after a warning is logged.
                return NoMetricValue.INSTANCE;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Adds the configured first eCPM of each ad type in the set; types with no entry count as 0,
     * so {A=1.5, B missing} gives 1.5. Returns null only for an empty set.
     */
    public final Double sumEcpm(Set<? extends AdType> set) {
        Set<? extends AdType> set2;
        // A missing ad type set means all ad types
        if (set == null) {
            set2 = AdType.Companion.all();
        } else {
            set2 = set;
        }
        if (set2.isEmpty()) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingLogTags.cappingMetricsTag, MetricsPropertiesProvider::describeEmptyAdTypes);
            return null;
        }
        // A missing map is treated as empty, so a non-empty set then sums to 0.0 rather than null.
        Map<AdType, Float> map = ((SessionTimingRepository) this.configSource).snapshot(EventType.METRICS).config.firstEcpmByAdType;
        if (map == null) {
            map = MapsKt.emptyMap();
        }
        Iterator<? extends AdType> it = set2.iterator();
        double d = 0.0d;
        while (it.hasNext()) {
            Float f = map.get((AdType) it.next());
            d += f != null ? f.floatValue() : 0.0d;
        }
        return Double.valueOf(d);
    }
}
