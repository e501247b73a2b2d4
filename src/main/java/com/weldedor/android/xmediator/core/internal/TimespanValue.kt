/*
 * Gson-filled pair of a timespan string and a Long value. Either one stays null when its JSON key
 * is absent, and outside code cannot set them.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class TimespanValue {

    @SerializedName("timespan")
    var timespan: String? = null
        private set

    @SerializedName("value")
    var value: Long? = null
        private set
}
