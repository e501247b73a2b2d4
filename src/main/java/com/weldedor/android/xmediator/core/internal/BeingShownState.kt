package com.weldedor.android.xmediator.core.internal

/** Whether an ad's container is on screen: attached, shown and in a focused window. */
enum class BeingShownState { Shown, Hidden }
