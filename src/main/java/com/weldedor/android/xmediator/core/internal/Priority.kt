package com.weldedor.android.xmediator.core.internal

/** How much a property provider reports: each level from [MEDIUM] up adds keys; [UNSET] takes the provider's default. */
enum class Priority { UNSET, LOW, MEDIUM, HIGH }
