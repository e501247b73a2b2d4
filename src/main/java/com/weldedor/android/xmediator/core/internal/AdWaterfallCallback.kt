/*
 * onLoaded carries the success, while both failure calls take a Failure and differ only in whether
 * a later load can still follow.
 */
package com.weldedor.android.xmediator.core.internal

/** What an adapter loader tells the waterfall running it. */
internal interface AdWaterfallCallback {
    fun onLoaded(success: AdapterLoadSuccess)

    fun onLoadFailed(failure: Failure)

    /** A soft timeout: the loader keeps the listener, so a late load can still arrive. */
    fun onLoadFailedAsync(failure: Failure)
}
