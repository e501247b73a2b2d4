/*
 * The listener passed in receives the new wrapper's callbacks and keeps the wrapper afterwards.
 */
package com.weldedor.android.xmediator.core.fullscreen

/** Builds a placement's fullscreen wrapper around a fresh ad. */
internal interface FullscreenWrapperFactory<T> {
    fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<T>
}
