package com.weldedor.android.xmediator.core.internal

/** Whether the app as a whole is in the foreground (started) or in the background (stopped). */
enum class ForegroundState { Foreground, Background }
