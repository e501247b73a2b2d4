/*
 * Logging categories for Pangle messages, with a separate one for bidding messages.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.pangle: Category get() = Category("NW-PANGLE")
val Category.Companion.pangleBidding: Category get() = Category("NW-PANGLE-BIDDING")
