package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.HttpError

/**
 * Represents an HTTP request error result.
 *
 * @property error The underlying [HttpError] describing the failure.
 */
class RequestErrorResult(val error: HttpError  ) : AdResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestErrorResult) return false

        // Equality depends only on the error, so results with equal errors are interchangeable as
        // map keys.
        if (error != other.error) return false

        return true
    }

    override fun hashCode(): Int {
        return error.hashCode()
    }

    /**
     * A fixed label, so logs and keys never include error details.
     */
    override fun toString(): String = "request_error"
}
