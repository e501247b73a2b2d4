/*
 * Keeps the user's consent information in memory and stores only the child-directed flag in a
 * DataStore. saveConsentInformation replaces the in-memory value, then writes true for the flag or
 * deletes it. It then calls loadConsentInformation. That call returns the in-memory value
 * unchanged when it already has a child-directed flag; otherwise it rebuilds the value with the
 * flag read from storage. Both paths update cachedConsentInformation. When the feature toggle is
 * off, loading returns an empty ConsentInformation and changes neither memory nor the cached
 * value.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class ConsentInformationRepository(dataStore: SafeDataStore) : Tagged {

    /**
     * Reads and edits go through ?., so while this is null the stored flag reads as null and
     * writes are skipped.
     */
    private var dataStore: SafeDataStore? = dataStore
    private var consentInformation: ConsentInformation? = null
    /** Last consent loaded or saved; the public getter returns it without suspending. */
    var cachedConsentInformation: ConsentInformation? = null
    var cachedConsentString: EconomicArea? = null
    var consentSettings: CmpAutomationResult? = null

    suspend fun loadConsentInformation(): ConsentInformation {
        if (!XMediatorToggles.isConsentInformationEnabled) {
            return ConsentInformation()
        }

        val current = consentInformation
        val consentInfo =
            if (current == null || current.isChildDirected != null) {
                if (current?.isChildDirected != null) {
                    cachedConsentInformation = current
                    return current
                }
                // Nothing known yet: only the stored child-directed flag is available
                ConsentInformation(isChildDirected = dataStore?.data?.map { it[childDirectedKey] }?.firstOrNull())
            } else {
                // The held value has no child-directed flag. Keep its other fields and take the
                // flag from storage, which is null when no key is stored.
                ConsentInformation(
                    hasUserConsent = current.hasUserConsent,
                    doNotSell = current.doNotSell,
                    isChildDirected = dataStore?.data?.map { it[childDirectedKey] }?.firstOrNull(),
                    isCMPAutomationEnabled = current.isCMPAutomationEnabled,
                    cmpDebugSettings = current.cmpDebugSettings
                )
            }
        consentInformation = consentInfo
        cachedConsentInformation = consentInfo
        return consentInfo
    }

    suspend fun saveConsentInformation(consentInfo: ConsentInformation) {
        XMediatorLogger.info(Category.Initialization) { consentInfo.describeConsent() }
        consentInformation = consentInfo

        // A null flag leaves storage as it is. Only true is written; false deletes the key, so
        // after a restart a saved false reads back as null, not false.
        consentInfo.isChildDirected?.let { childDirected ->
            val onIterate = dataStore
            if (childDirected) {
                onIterate?.edit { it[childDirectedKey] = true }
            } else {
                onIterate?.edit { it.remove(childDirectedKey) }
            }
        }

        // Runs the load path on the value just saved. With a non-null flag it returns consentInfo
        // itself; with a null flag it returns a rebuilt value whose flag comes from storage.
        cachedConsentInformation = loadConsentInformation()
    }

    /** Replaces the DataStore the child-directed flag is kept in. */
    fun setDataStore(dataStore: SafeDataStore) {
        this.dataStore = dataStore
    }

    /** Removes the stored child-directed flag; what was saved in memory this session stays. */
    suspend fun clearChildDirected() {
        dataStore?.edit { it.remove(childDirectedKey) }
    }

    companion object {
        /**
         * The one preference key shared by load, save and clearChildDirected.
         */
        private val childDirectedKey = booleanPreferencesKey("consent_information_is_child_directed")

        private fun ConsentInformation.describeConsent(): String {
            return "Consent: $this"
        }
    }
}
