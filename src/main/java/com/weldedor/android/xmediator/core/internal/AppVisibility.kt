package com.weldedor.android.xmediator.core.internal

/** Whether the app is in the foreground (resumed) or not. */
enum class AppVisibility { FOREGROUND, BACKGROUND }
