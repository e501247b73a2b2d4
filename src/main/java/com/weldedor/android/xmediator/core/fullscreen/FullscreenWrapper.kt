/*
 * The auto-loading listener calls load once on each new wrapper and destroy before replacing it.
 */
package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity

/** One placement's fullscreen ad, as the simplified API loads and shows it. */
internal interface FullscreenWrapper<T> {
    val ad: T

    fun destroy()

    fun isReady(): Boolean

    fun load()

    fun show(activity: Activity, adSpace: String?)
}
