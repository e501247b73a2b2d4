/*
 * Holds the verbose switch, which can be written only through readFrom, so each init's params
 * overwrite the last; before any init it reads false.
 */
package com.drabenex.xmediator.mediation.ironsource.init

import com.drabenex.xmediator.mediation.ironsource.IronSourceInitParams

/** The ironSource adapter's switches, read from the last init params. */
internal object IronSourceToggles {

    /** Whether the SDK logs verbosely. */
    var verbose: Boolean = false
        private set

    fun readFrom(initParams: IronSourceInitParams) {
        verbose = initParams.verbose
    }
}
