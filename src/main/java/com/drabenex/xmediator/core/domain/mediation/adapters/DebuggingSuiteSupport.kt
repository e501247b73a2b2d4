package com.drabenex.xmediator.core.domain.mediation.adapters

import android.content.Context

/**
 * A null result means the adapter cannot tell whether its SDK is initialized.
 */
interface DebuggingSuiteSupport {
    /**
     * Returns `true` if the adapter's base SDK has been initialized, `false` otherwise.
     */
    fun isBaseSdkInitialized(applicationContext: Context): Boolean?
}
