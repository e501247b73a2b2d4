package com.weldedor.android.xmediator.core.internal

/** Kinds of events the SDK reports; only the kinds used so far are listed. */
internal enum class EventType { SDK_EVENT }
