package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

/** One entry of the detail list: a placement's header or one step of its history. */
internal sealed class EventDetailUI
