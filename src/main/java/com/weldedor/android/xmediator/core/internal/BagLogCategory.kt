/*
 * Holds the single shared logging Category that bag-related messages are tagged with.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category

object BagLogCategory {
    /**
     * Log category for bag-related messages.
     */
    val CATEGORY = Category("CAT-BAG")
}
