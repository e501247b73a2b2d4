// Stand-in for the LevelPlay SDK's user segment (com.unity3d.mediation.segment): the reserved
// classifications and custom ones, with segmentData listing each that is set as a name/value pair.
package com.unity3d.mediation.segment

class LevelPlaySegment {
    var paying: Boolean? = null
    var level: Int? = null
    var iapTotal: Double? = null
    var segmentName: String? = null
    private val custom = linkedMapOf<String, String>()

    /**
     * There is no cap on pairs here; the LevelPlay segment keeps at most five custom parameters.
     */
    fun setCustom(key: String, value: String) { custom[key] = value }

    val segmentData: ArrayList<Pair<String, String>>
        get() = ArrayList<Pair<String, String>>().apply {
            segmentName?.let { add("segment_name" to it) }
            paying?.let { add("paying" to it.toString()) }
            level?.let { add("level" to it.toString()) }
            iapTotal?.let { add("iap_total" to it.toString()) }
            custom.forEach { (key, value) -> add(key to value) }
        }
}
