/*
 * One Category object shared by all pacing log calls.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

/** Log category of the waterfall pacing messages. */
internal object PacingLogs {
    val tag = Category("PACING")
}
