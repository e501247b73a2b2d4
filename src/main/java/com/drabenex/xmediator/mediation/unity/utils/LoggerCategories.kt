/*
 * Logging category that tags Unity Ads adapter messages.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.unity: Category get() = Category("NW-UNITY")
