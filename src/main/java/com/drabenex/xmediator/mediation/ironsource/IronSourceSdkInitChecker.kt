/*
 * Lets only one class initialize the IronSource SDK: the first class passed to checkInit is stored
 * and never cleared here, the same class passes again, and any other class gets a ReInitialization
 * error. The mutex keeps two concurrent first calls from both claiming the slot.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object IronSourceSdkInitChecker {

    private var initializationClass: Class<*>? = null
    private val mutex = Mutex()

    suspend fun checkInit(clazz: Class<*>): Either<AdapterLoadError.ReInitialization, Unit> =
        mutex.withLock {
            when (initializationClass) {
                null -> {
                    initializationClass = clazz
                    Unit.success()
                }
                clazz -> Unit.success()
                else -> AdapterLoadError.ReInitialization.error()
            }
        }

}
