/*
 * A single-value enum: Simplified is the only surface it can name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event

/** The public SDK surface a health check event came through. */
enum class SdkInterface {
    Simplified,
}
