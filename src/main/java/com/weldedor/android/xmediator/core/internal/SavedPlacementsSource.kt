/*
 * Exposes a single read-only list of adapter class names.
 */
package com.weldedor.android.xmediator.core.internal

/** Adapter class names whose instances [WaterfallCache] leaves out of the waterfalls it stores. */
internal interface SavedPlacementsSource {
    val items: List<String>
}
