package com.weldedor.android.xmediator.core.internal

/** The process lifecycle state as reported with the device properties. */
enum class LifecycleStatus { RESUMED, PAUSED, CREATED, UNKNOWN }
