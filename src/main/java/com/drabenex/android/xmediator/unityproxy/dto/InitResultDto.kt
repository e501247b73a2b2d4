/*
 * Flattens an init result for the Unity side into nullable fields.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitResult

/** An init result for the Unity side: the session id on success, else the error's code and message. */
class InitResultDto(
    val isSuccess: Boolean,
    val sessionId: String?,
    val errorCode: Int?,
    val errorMessage: String?,
)

/**
 * Success fills only the session id; an error fills only its code and message and leaves the
 * session id null.
 */
internal fun InitResult.toInitResultDto(): InitResultDto = when (this) {
    is InitResult.Success -> InitResultDto(true, sessionId, null, null)
    is InitResult.Error -> InitResultDto(false, null, errorCode, message)
}
