// Stand-in for the Unity Ads SDK's `com.unity3d.ads.metadata.MetaData` (privacy and consent
// flags), with only what the Unity adapter calls: set(key, value) stages a value, commit() stores
// the staged values in `committed`, which tests read (and may clear) to see what was sent.
package com.unity3d.ads.metadata

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class MetaData(context: Context) {
    private val staged = LinkedHashMap<String, Any>()

    fun set(key: String, value: Any) {
        staged[key] = value
    }

    fun commit() {
        committed.putAll(staged)
    }

    companion object {
        /** Every committed value, by key, across all MetaData objects. */
        val committed: MutableMap<String, Any> = ConcurrentHashMap()
    }
}
