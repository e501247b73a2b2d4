/*
 * Deletes the InstallIdStore.ID_KEY entry within a DataStore preferences edit and leaves the other
 * keys untouched.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.idEditAction() {
    this.remove(InstallIdStore.ID_KEY)
}
