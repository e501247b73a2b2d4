/*
 * Adds the log category under which the Facebook network's messages are filed.
 */
package com.drabenex.xmediator.mediation.facebook.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.facebook: Category get() = Category("NW-FACEBOOK")
