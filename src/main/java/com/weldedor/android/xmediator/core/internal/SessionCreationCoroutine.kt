/*
 * Creates a session from the session service's settings, logs its id at debug level under the
 * session log category, and then inserts it into the service's impression tracker. The log call
 * comes before the insertion, so the id is logged even if the insertion throws.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class SessionCreationCoroutine(
    private val sessionManager: SessionService,
) {
    suspend fun execute() {
        val sessionSettings = sessionManager.settings
        val newSession: SessionInfo = sessionSettings.createSession()

        XMediatorLogger.debug(Category(SessionLogCategory.category)) { formatMessage(newSession) }
        sessionManager.impressionTracker.insertSession(newSession)
    }

    companion object {
        private fun formatMessage(session: SessionInfo): String {
            val id = session.id
            return "Creating new session: $id"
        }
    }
}
