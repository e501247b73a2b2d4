/*
 * Appends a key-value metric entry for the ad repository metrics card to the given list, in place.
 */
package com.weldedor.android.xmediator.core.internal;

import com.weldedor.android.xmediator.core.debuggingsuite.adrepository.view.component.AdRepositoryMetricsCardView;

import java.util.List;

public abstract class MetricsBuilder {
    public static void addMetric(String key, String value, List list) {
        list.add(new AdRepositoryMetricsCardView.Entry.Metric(key, value));
    }
}
