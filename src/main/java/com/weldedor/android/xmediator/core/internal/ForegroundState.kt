package com.weldedor.android.xmediator.core.internal

/** Whether the app as a whole is in the foreground (started) or in the background (stopped). */
enum class ForegroundState { Foreground, Background }

/** The app's visibility as the banner refresh and retry timers name it. */
typealias AdStateEvent = ForegroundState
