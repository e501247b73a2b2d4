package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

public interface MetricsSource {
    /**
     * Processes an impression event.
     *
     * @param impression The event data.
     */
    Object process(ImpressionRequest impression, ImpressionContext impressionData, Continuation continuation);
}
