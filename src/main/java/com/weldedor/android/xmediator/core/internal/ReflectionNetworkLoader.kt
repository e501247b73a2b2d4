/*
 * Instantiates a network adapter from its class name by reflection, returning it as a success or
 * InvalidClassname as an error.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class ReflectionNetworkLoader {
    fun loadNetwork(instanceClassName: String): Either<AdapterLoadError, InitializableNetwork> {
        return try {
            val clazz = Class.forName(instanceClassName)
            // Needs a public no-argument constructor; a class that is not an InitializableNetwork
            // fails this cast and lands in the catch.
            val adapter = clazz.newInstance() as InitializableNetwork
            adapter.success()
        } catch (exception: Exception) {
            XMediatorLogger.error {
                "(Reflection) exception: ${exception.message}"
            }
            AdapterLoadError.InvalidClassname.error()
        }
    }
}
