/*
 * Finds the first AdLoadRequest entry whose id equals a name, or returns null.
 */
package com.weldedor.android.xmediator.core.internal

internal object WaterfallLookup {

    fun findByName(name: String): AdLoadRequest? {
        return AdLoadRequest.entries.firstOrNull { adRequest -> adRequest.id == name }
    }
}
