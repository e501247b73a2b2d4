/*
 * Keeps A/B tests in an in-memory list, and stores each test's default group and any forced group
 * in DataStore as JSON maps keyed by the test id as a string. save updates the list and writes
 * default groups, reading both stored maps first to decide which tests to write. saveForceGroup
 * and removeForcedGroup add or drop one forced entry. The getters block the calling thread with
 * runBlocking and return null when the key is absent or its JSON can't be parsed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.ABTest
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal class HybridABTestRepository(
    private val dataStore: DataStore<Preferences>
) : ABTestRepository {

    /**
     * Lives only in memory, and list hands out a copy so callers can't change it.
     */
    private val abTests = arrayListOf<ABTest>()
    private val gson = Gson()

    override fun list(): List<ABTest> = abTests.toList()

    override suspend fun save(abTests: List<ABTest>) {
        val forcedGroups = getForcedGroups()
        val defaultGroups = getDefaultGroups()

        abTests.forEach { abTest ->
            // Save default group unless the AbTest already has both a default and a forced group
            if (defaultGroups?.containsKey(abTest.id.toString()) != true ||
                forcedGroups?.containsKey(abTest.id.toString()) != true
            ) {
                // Example: an id 7 with only a stored default is rewritten here with the incoming
                // userGroup, while an id 7 with both a default and a forced group is skipped.
                saveDefaultGroup(abTest)
            }

            // Replacing by id keeps the test's position; if one call repeats an id, the last one
            // wins.
            val index = this.abTests.indexOfFirst { it.id == abTest.id }
            if (index != -1) {
                this.abTests[index] = abTest
            } else {
                this.abTests.add(abTest)
            }
        }
    }

    override suspend fun saveForceGroup(abTestId: Int, userGroup: String) {
        try {
            dataStore.edit {
                // Added to the groups already forced, so the other tests keep theirs.
                it[FORCED_AB_TESTS_KEY] = gson.toJson(storedGroups(it[FORCED_AB_TESTS_KEY]) + (abTestId.toString() to userGroup))
            }
        } catch (e: Exception) {
            // DataStore error
        }
    }

    override suspend fun removeForcedGroup(abTestId: Int) {
        try {
            // When nothing is stored, fromJson yields null and the cast throws, so the catch
            // returns without writing.
            val allForcedGroups: Map<String, String> =
                gson.fromJson((dataStore.data.map { it[FORCED_AB_TESTS_KEY] }.firstOrNull()), Map::class.java) as Map<String, String>
            val filtered = allForcedGroups.filterKeys { it != abTestId.toString() }
            dataStore.edit {
                it[FORCED_AB_TESTS_KEY] = gson.toJson(filtered)
            }
        } catch (e: Exception) {
            e.message
        }
    }

    override fun getDefaultGroups(): Map<String, String>? {
        val defaultGroups = runBlocking {
            // firstOrNull reads only the current snapshot, not later updates.
            dataStore.data.map { it[DEFAULT_AB_TESTS_KEY] }.firstOrNull()
        } ?: return null
        // A parse or cast failure yields null rather than an exception.
        return try {
            gson.fromJson(defaultGroups, Map::class.java) as Map<String, String>
        } catch (e: Exception) {
            null
        }
    }

    override fun getForcedGroups(): Map<String, String>? {
        val abTests = runBlocking {
            dataStore.data.map { it[FORCED_AB_TESTS_KEY] }.firstOrNull()
        } ?: return null
        return try {
            gson.fromJson(abTests, Map::class.java) as Map<String, String>
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun saveDefaultGroup(abTest: ABTest) {
        try {
            dataStore.edit {
                // The Int id key is written as a JSON string key, matching the String keys
                // getDefaultGroups reads back; the other tests' default groups are kept.
                it[DEFAULT_AB_TESTS_KEY] = gson.toJson(storedGroups(it[DEFAULT_AB_TESTS_KEY]) + (abTest.id.toString() to abTest.userGroup))
            }
        } catch (e: Exception) {
            // DataStore error
        }
    }

    /**
     * A null string gives an empty map, so the first write starts a fresh map, and + replaces any
     * entry with the same id.
     */
    private fun storedGroups(json: String?): Map<String, String> =
        json?.let { gson.fromJson(it, Map::class.java) as Map<String, String> }.orEmpty()

    companion object {
        // Both keys hold JSON objects whose keys are ids and whose values are user groups.
        val FORCED_AB_TESTS_KEY = stringPreferencesKey("forcedABTests")
        val DEFAULT_AB_TESTS_KEY = stringPreferencesKey("defaultABTests")
    }
}
