package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

/** One row of the in-app testing list. */
internal data class NetworkUI(val name: String, val isSelected: Boolean)
