package com.weldedor.android.xmediator.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The stored segmentation session configuration (SegmentationConfigStore): suspending calls in
 * their compiled form, the continuation last.
 */
public interface ConfigReader {
    Object loadConfig(Continuation<? super SegmentationSessionConfiguration> $completion);

    Object write(SegmentationSessionConfiguration configuration, Continuation<? super Unit> $completion);
}
