package com.weldedor.android.xmediator.core.internal

/** Number of ads an ad repository holds for one format, as a session-scope snapshot records it. */
internal class CountValue(@JvmField val value: Int)
