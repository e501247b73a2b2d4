package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.flow.firstOrNull

/** Retorna el primer valor del flujo, o null si no emite ninguno. */
internal suspend fun UserContextRepository.firstFlowValue(): Any? =
    WrappedFlow(dataStore.data).firstOrNull()
