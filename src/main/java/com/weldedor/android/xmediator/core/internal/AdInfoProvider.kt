/*
 * Each call to collectSnapshot returns one AdInfo2 for the init request.
 */
package com.weldedor.android.xmediator.core.internal

/** Supplies the app status sent at init. */
internal interface AdInfoProvider {
    fun collectSnapshot(): AdInfo2
}
