/*
 * Stores impression events in an impressions database and answers aggregate questions about them:
 * viewing-time sums and averages, counts, and eCPM sums and averages. It also updates durations
 * and prunes old rows. Each public method catches any exception and logs a warning under the
 * impressions repository category. Methods that return a value then return zero, so a failure
 * looks the same as having no matching rows. The key-set overrides all go through withFilters,
 * which turns a loose set of typed keys into the fixed positional filter arguments that the DAO
 * queries take. Duration is written as null on insert and is set separately through
 * updateDuration, keyed by the impression id.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Holds no state of its own besides the database, so every call goes straight to the DAO.
 */
internal class RefreshScheduler(
    private val database: ImpressionsDatabase,
) : ConfigStore {

    suspend fun insertImpression(impression: ImpressionEvent) {
        try {
            val entity = impression.run {
                // Copies the event field by field. A null session id becomes an empty string, the
                // ad type is stored as its value string, and duration always starts as null.
                ImpressionEntity(
                    id = id,
                    sessionId = sessionId.orEmpty(),
                    date = date,
                    placementId = placementId,
                    adType = adType.value,
                    ecpm = ecpm,
                    appAdSpace = appAdSpace,
                    duration = null,
                )
            }
            database.insertImpression(entity)
        } catch (e: Exception) {
            // Insert failures are swallowed. The impression itself is put into the warning so the
            // lost row can be identified in the logs.
            XMediatorLogger.warning(Category.impressionsRepository) { insertImpressionErrorMessage(impression, e) }
        }
    }

    /**
     * Keys are matched by type, not by position: only the first SessionId, TimeRangeCriteria,
     * AdTypes and AdSpaces found in the set is used, and any other element is ignored. A
     * missing key passes null or an empty list to the query.
     */
    override suspend fun upsertAll(keys: Set<Any>): Long {
        return try {
            // The DAO result is widened with toLong before it is returned, so callers get a Long
            // whatever numeric type the query yields.
            withFilters(keys) { session, from, to, types, typesFilter, spaces, spacesFilter ->
                database.sumDuration(session, from, to, types, typesFilter, spaces, spacesFilter)
            }.toLong()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { viewingTimeErrorMessage(e) }
            // Returns 0L on failure, which callers cannot tell apart from no matching impressions.
            0L
        }
    }

    /**
     * Despite the name this only reads: it counts the matching impressions, removing nothing.
     */
    override suspend fun removeStale(keys: Set<Any>): Int {
        return try {
            withFilters(keys) { session, from, to, types, typesFilter, spaces, spacesFilter ->
                database.countImpressions(session, from, to, types, typesFilter, spaces, spacesFilter)
            }.toInt()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { impressionsCountErrorMessage(e) }
            0
        }
    }

    /**
     * The summed eCPM of the matching impressions; on failure returns 0.0.
     */
    override suspend fun loadByIds(keys: Set<Any>): Double {
        return try {
            withFilters(keys) { session, from, to, types, typesFilter, spaces, spacesFilter ->
                database.sumEcpm(session, from, to, types, typesFilter, spaces, spacesFilter)
            }.toDouble()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { sumEcpmErrorMessage(e) }
            0.0
        }
    }

    /**
     * The average eCPM of the matching impressions; returns 0.0 on failure.
     */
    override suspend fun countByIds(keys: Set<Any>): Double {
        return try {
            withFilters(keys) { session, from, to, types, typesFilter, spaces, spacesFilter ->
                database.avgEcpm(session, from, to, types, typesFilter, spaces, spacesFilter)
            }.toDouble()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { averageEcpmErrorMessage(e) }
            0.0
        }
    }

    /**
     * Only reads, like the other key-set methods: the average viewing time of the matching
     * impressions, with 0.0 on failure.
     */
    override suspend fun deleteByIds(keys: Set<Any>): Double {
        return try {
            withFilters(keys) { session, from, to, types, typesFilter, spaces, spacesFilter ->
                database.avgDuration(session, from, to, types, typesFilter, spaces, spacesFilter)
            }.toDouble()
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { averageAdViewingTimeErrorMessage(e) }
            0.0
        }
    }

    /**
     * Runs [query] with the filters of [keys] the way the impressions DAO takes them: session id,
     * date range, then the ad types and the ad spaces, each list with its size (0 turns it off).
     */
    private inline fun <T> withFilters(
        keys: Set<Any>,
        query: (String?, Long?, Long?, List<String>, Int, List<String>, Int) -> T,
    ): T {
        // Each filterIsInstance scans the whole set, so the cost grows with the number of keys,
        // though the sets passed in are expected to be small.
        val sessionId = keys.filterIsInstance<SessionId>().firstOrNull()?.sessionId
        val timeRange = keys.filterIsInstance<TimeRangeCriteria>().firstOrNull()
        // Ad types are reduced to their value strings, the same form insertImpression stores in
        // the adType column, so the filter can match stored rows.
        val adTypes = keys.filterIsInstance<AdTypes>().firstOrNull()?.adTypes
            ?.map { it.value } ?: emptyList()
        // The ad spaces are copied into a List because the query lambda takes lists, and the
        // list's size is passed alongside it.
        val adSpaces = keys.filterIsInstance<AdSpaces>().firstOrNull()?.adSpaces?.toList() ?: emptyList()
        // For example, a set holding only a SessionId for session s1 and an AdTypes with one type
        // gives the arguments s1, null, null, a one-element list, 1, an empty list and 0. The date
        // bounds stay null, and the ad space filter is off because its size is 0.
        return query(sessionId, timeRange?.startDate, timeRange?.endDate, adTypes, adTypes.size, adSpaces, adSpaces.size)
    }

    suspend fun updateDuration(impressionId: String, durationMs: Long) {
        try {
            // Errors are only logged, so a caller cannot tell whether the duration was actually
            // written.
            database.updateDuration(impressionId, durationMs)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { updateDurationErrorMessage(e) }
        }
    }

    suspend fun deleteImpressionsOlderThan(timestamp: Long) {
        try {
            database.deleteOlderThan(timestamp)
            // The debug line is logged only when deleteOlderThan returns without throwing.
            XMediatorLogger.debug(Category.impressionsRepository) { deletedOlderThanMessage(timestamp) }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { deleteOldImpressionsErrorMessage(e) }
        }
    }

    suspend fun countImpressions(adType: AdType): Int {
        return try {
            // Builds the filter arguments by hand instead of using withFilters. Only the ad type
            // filter is on, with its size of 1; there is no session, no date bound and no ad space
            // filter.
            database.countImpressions(null, null, null, listOf(adType.value), 1, emptyList(), 0)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { countImpressionsErrorMessage(adType, e) }
            0
        }
    }

    suspend fun deleteOldestImpressions(adType: AdType, count: Int) {
        try {
            // The count is passed to the DAO unchanged; this method applies no bounds check to it.
            database.deleteOldestByAdType(adType.value, count)
            XMediatorLogger.debug(Category.impressionsRepository) { deletedOldestMessage(count, adType) }
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.impressionsRepository) { deleteOldestErrorMessage(adType, e) }
        }
    }

    /**
     * Message builders are kept here so the try/catch blocks stay short. Each one reads only
     * e.message, so the stack trace does not appear in the log.
     */
    private companion object {
        private fun viewingTimeErrorMessage(e: Exception) =
            "Error getting ad viewing time: ${e.message}"

        private fun impressionsCountErrorMessage(e: Exception) =
            "Error getting impressions count: ${e.message}"

        private fun sumEcpmErrorMessage(e: Exception) =
            "Error getting sum eCPM: ${e.message}"

        private fun updateDurationErrorMessage(e: Exception) =
            "Error updating duration: ${e.message}"

        fun insertImpressionErrorMessage(impression: ImpressionEvent, e: Exception) =
            "Error adding impression: $impression. Cause: ${e.message}"

        fun averageEcpmErrorMessage(e: Exception) =
            "Error getting average eCPM: ${e.message}"

        fun averageAdViewingTimeErrorMessage(e: Exception) =
            "Error getting average ad viewing time: ${e.message}"

        fun deletedOlderThanMessage(timestamp: Long) =
            "Deleted impressions older than $timestamp"

        fun deleteOldImpressionsErrorMessage(e: Exception) =
            "Error deleting old impressions: ${e.message}"

        fun countImpressionsErrorMessage(adType: AdType, e: Exception) =
            "Error counting ${adType.value} impressions: ${e.message}"

        fun deletedOldestMessage(count: Int, adType: AdType) =
            "Deleted $count oldest ${adType.value} impressions"

        fun deleteOldestErrorMessage(adType: AdType, e: Exception) =
            "Error deleting oldest ${adType.value} impressions: ${e.message}"
    }
}
