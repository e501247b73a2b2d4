/*
 * Turns a NetworkInitResult into a NetworkInitResultDto with a success flag, the network name and
 * an error: null on Success, the converted error on Failure, and InstanceError.Unexpected (type 9)
 * for any other subtype.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.api.entities.NetworkInitResult

internal fun NetworkInitResult.toNetworkInitResultDto(): NetworkInitResultDto =
    when (this) {
        is NetworkInitResult.Success ->
            NetworkInitResultDto(true, name, null)

        is NetworkInitResult.Failure ->
            NetworkInitResultDto(false, name, error.toInstanceErrorDto())

        else ->
            NetworkInitResultDto(false, name, InstanceError.Unexpected.toInstanceErrorDto())
    }
