/*
 * Bundles a native render configuration with an optional ad space name.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.native_.NativeRenderConfiguration

internal data class NativeShowConfiguration(val configuration: NativeRenderConfiguration, val adSpace: String?)
