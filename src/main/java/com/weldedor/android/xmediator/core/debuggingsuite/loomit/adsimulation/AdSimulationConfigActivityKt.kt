/*
 * Holds the fixed error code and message used for simulated ad errors.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation

internal const val DEFAULT_ERROR_CODE = 9999
internal const val DEFAULT_ERROR_MESSAGE = "This is a simulated ad error"
