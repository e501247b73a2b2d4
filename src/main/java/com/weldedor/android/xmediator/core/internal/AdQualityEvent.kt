/*
 * A named entry that also carries a label and its Waterfall2.
 */
package com.weldedor.android.xmediator.core.internal

internal class AdQualityEvent(name: String, val label: String, val waterfall: Waterfall2) : NamedEntry(name)
