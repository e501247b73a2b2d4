package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult

/** What MediationInitCoordinator decided for an init request. */
internal sealed class InitProcess

/** Another app key than the one in use: the caller gets ReInit. */
internal object InitErrorReInit : InitProcess()

/** Init already succeeded: its results are replayed to the caller. */
internal class InitProcessFull(val initResult: InitResult.Success, val mediationResult: MediationResult?) : InitProcess()

/** Init is in progress: the caller waits for its results. */
internal object InitProcessReuse : InitProcess()

/** No init yet: this caller starts one. */
internal object InitProcessStart : InitProcess()
