/*
 * Defines the AUTOLOADING-AD log category as an extension on Category's companion.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.autoloadingAd: Category get() = Category("AUTOLOADING-AD")
