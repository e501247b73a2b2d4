package com.weldedor.android.xmediator.core.internal

/** The shared configuration RiInitializer makes sure is created; nothing reads a member of it. */
object RiConfiguration
