package com.weldedor.android.xmediator.core.internal;

/**
 * What a viewability check finds: the container hidden (IdleStateHolder), the ad view too little
 * visible or covered (DelayModeEarly), or viewable (NotObstructed).
 */
public abstract class BaseEntity {
}
