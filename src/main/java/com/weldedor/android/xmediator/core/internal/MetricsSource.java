package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

public interface MetricsSource {
    /**
     * The value (a MetricsResult) of a rule condition's metric.
     *
     * @param metric The metric, with its window and matcher.
     */
    Object process(Metric metric, EvaluationContext context, Continuation continuation);
}
