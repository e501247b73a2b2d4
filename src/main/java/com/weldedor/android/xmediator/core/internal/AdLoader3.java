package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

/**
 * Loader contract with session-based and ad-type based load variants plus a start hook.
 */
public interface AdLoader3 extends ConfigSource {
    Object load(SegmentationSessionConfiguration segmentationSessionConfiguration, SimpleSuspendContinuation simpleSuspendContinuation);

    Object loadWithFloat(AdType adType, float f, ResolveAdLambda resolveAdLambda);

    Object loadWithLong(AdType adType, long j, AdTypeLoadLambda adTypeLoadLambda);

    void start();
}
