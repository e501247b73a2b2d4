package com.weldedor.android.xmediator.core.internal;

public interface LoggerMarker {
}
