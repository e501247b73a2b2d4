package com.weldedor.android.xmediator.core.internal

/** What a crash report says of the throwable: its one-line [name] and its formatted [stackTrace]. */
class CrashDescription(val name: String?, val stackTrace: String)
