package com.weldedor.android.xmediator.core.internal

/** The outcome of one waterfall instance, as the event viewer's instance rows name it. */
internal typealias ProviderFactory = LoadResultRaw
