/*
 * Records whether a named network finished initialization, turning an adapter's Either result into
 * a public Success or Failure.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper

/**
 * The private constructor lets only the nested Success and Failure classes extend this type.
 */
public sealed class NetworkInitResult private constructor(public val name: String) {
    public class Success(name: String) : NetworkInitResult(name)

    public class Failure(name: String, public val error: InstanceError) : NetworkInitResult(name)

    public companion object {
        public fun create(name: String, result: Either<AdapterLoadError, Unit>): NetworkInitResult {
            return when (result) {
                is Either.Success -> Success(name)
                is Either.Error -> Failure(name, AdapterLoadErrorMapper.toInstanceError(result.error))
            }
        }
    }
}
