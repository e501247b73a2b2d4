/*
 * Destroys a loadable and reports success; an exception thrown by destroy propagates out instead
 * of becoming an error result.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal class DestroyLoadableAction(private val loadable: Loadable) {
    suspend operator fun invoke(): Either<Throwable, Unit> {
        loadable.destroy()
        return success(Unit)
    }
}
