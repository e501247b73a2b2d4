/*
 * Stores per-session ad statistics in SessionStatsDatabase2 and turns the stored rows into
 * SessionStatsReport objects. Each method wraps its database call in a try/catch and logs failures
 * under Category.sessionDb instead of throwing. Writes then do nothing more, and reads return
 * null, so a null report can mean either a failure or no data. insertSession creates the row, and
 * later updates, impressions and closes address it by the same session.id.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class RoomSessionStatsRepository(
    private val database: SessionStatsDatabase2
) : SessionStatsRepository, EventMarker {

    override suspend fun insertSession(session: SessionInfo) {
        try {
            // Copies the SessionInfo fields into a new entity. startDate is stored as startedAt,
            // and both durations are stored as they are at insert time.
            val newStats = SessionStatsEntity(
                sessionId = session.id,
                startedAt = session.startDate,
                activeDuration = session.activeDuration,
                totalDuration = session.totalDuration
            )
            database.insertSession(newStats)
        } catch (e: Exception) {
            // A failed insert is the only failure logged at error level; every other method logs a
            // warning.
            XMediatorLogger.error(Category.sessionDb) { addSessionErrorMessage(e) }
        }
    }

    /**
     * This method is not suspend, so the database call runs directly on the caller's thread.
     */
    override fun updateSession(session: SessionInfo) {
        try {
            database.updateSessionTime(session.id, session.activeDuration, session.totalDuration)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionDb) { updateSessionErrorMessage(e) }
        }
    }

    override suspend fun trackImpression(session: SessionInfo, type: AdType, ecpm: Float) {
        try {
            val id = session.id
            // Shadows the Float parameter with a Double, because the setters below take a Double;
            // for example, 1.5f becomes 1.5.
            val ecpm = ecpm.toDouble()
            with(database) {
                // Each ad type goes to its own setter, with the ecpm first and the id second. For
                // example, INTERSTITIAL with ecpm 1.5f calls setInterstitialImpression(1.5, id).
                when (type) {
                    AdType.BANNER -> setBannerImpression(ecpm, id)
                    AdType.INTERSTITIAL -> setInterstitialImpression(ecpm, id)
                    AdType.REWARDED -> setRewardedImpression(ecpm, id)
                    AdType.NATIVE -> setNativeImpression(ecpm, id)
                    AdType.APP_OPEN -> setAppOpenImpression(ecpm, id)
                }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionDb) { trackImpressionErrorMessage(type, e) }
        }
    }

    override suspend fun trackClose(session: SessionInfo, type: AdType, duration: Long) {
        try {
            val id = session.id
            with(database) {
                // Only interstitial, rewarded and app-open have close setters. Any other type,
                // such as BANNER, reaches else, which logs a warning and writes nothing.
                when (type) {
                    AdType.INTERSTITIAL -> setInterstitialClose(duration, id)
                    AdType.REWARDED -> setRewardedClose(duration, id)
                    AdType.APP_OPEN -> setAppOpenClose(duration, id)
                    else -> XMediatorLogger.warning(Category.sessionDb) { closeAttemptMessage(type) }
                }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionDb) { trackCloseErrorMessage(type, e) }
        }
    }

    override suspend fun generateReportForPeriod(from: Long, to: Long): SessionStatsReport? {
        return try {
            // A null result from the database stays null and is never converted.
            database.sessionStatsForPeriod(from, to)?.toSessionStatsReport()
        } catch (e: Exception) {
            // Only the start of the period is put in the log message; the end value is not logged.
            XMediatorLogger.warning(Category.sessionDb) { reportForPeriodErrorMessage(from, e) }
            null
        }
    }

    override suspend fun generateReportForSession(id: String): SessionStatsReport? {
        return try {
            database.sessionStatsForSession(id)?.toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionDb) { reportForSessionErrorMessage(id, e) }
            null
        }
    }

    override suspend fun generateLifetimeReport(): SessionStatsReport? {
        return try {
            database.lifetimeSessionStats()?.toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionDb) { lifetimeReportErrorMessage(e) }
            null
        }
    }

    /**
     * excludeId and limit go to the query unchanged, and the returned list is passed back as is.
     */
    override suspend fun getLastSessionIds(excludeId: String, limit: Int): List<String>? {
        return try {
            database.lastSessionIds(excludeId, limit)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.sessionDb) { lastSessionIdsErrorMessage(e) }
            null
        }
    }

    /**
     * These builders run only inside the logger lambdas, so a message is built only if the logger
     * evaluates it. A null e.message is appended as the text "null".
     */
    companion object {
        private fun trackImpressionErrorMessage(type: AdType, e: Exception) =
            buildString {
                append("Error tracking impression for adType ")
                append(type)
                append(": ")
                append(e.message)
            }

        private fun trackCloseErrorMessage(type: AdType, e: Exception) =
            buildString {
                append("Error tracking close for adType ")
                append(type)
                append(": ")
                append(e.message)
            }

        private fun addSessionErrorMessage(e: Exception) =
            buildString {
                append("Error adding new session: ")
                append(e.message)
            }

        private fun lastSessionIdsErrorMessage(e: Exception) =
            buildString {
                append("Error getting last session IDs: ")
                append(e.message)
            }

        private fun updateSessionErrorMessage(e: Exception) =
            buildString {
                append("Error updating session: ")
                append(e.message)
            }

        private fun lifetimeReportErrorMessage(e: Exception) =
            buildString {
                append("Error generating lifetime report: ")
                append(e.message)
            }

        private fun reportForSessionErrorMessage(id: String, e: Exception) =
            buildString {
                append("Error generating report for session ")
                append(id)
                append(": ")
                append(e.message)
            }

        private fun reportForPeriodErrorMessage(date: Long, e: Exception) =
            buildString {
                append("Error generating report for date ")
                append(date)
                append(": ")
                append(e.message)
            }

        /**
         * Used when trackClose receives a type that has no close setter.
         */
        private fun closeAttemptMessage(type: AdType) =
            "Attempted to track close for ad type $type"
    }
}
