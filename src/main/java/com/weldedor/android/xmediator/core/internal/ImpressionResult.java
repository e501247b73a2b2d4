package com.weldedor.android.xmediator.core.internal;

/**
 * The outcome of a banner's viewability tracking: ImpressionSuccess, or a coded violation
 * (ResultCode).
 */
public abstract class ImpressionResult {
}
