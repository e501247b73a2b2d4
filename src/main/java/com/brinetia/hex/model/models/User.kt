/*
 * Gson-mapped user record whose units count toward a maxUnits cap, giving a progress fraction and
 * a reached-cap check.
 */
package com.brinetia.hex.model.models

import com.google.gson.annotations.SerializedName

data class User(

    @SerializedName("uid")
    val userId: String = "",

    @SerializedName("credits")
    val units: Int = 0,

    @SerializedName("maxUnits")
    val maxUnits: Int = 400,

    @SerializedName("timePlayed")
    val timePlayed: Long = 0L,

    @SerializedName("milestone")
    val milestone: Int = 0,

    @SerializedName("installLink")
    val installLink: String = "",

    @SerializedName("country")
    val country: String = "",

    ) {

    /**
     * Float division: 100 of 400 gives 0.25; unclamped, so above maxUnits exceeds 1.
     */
    val progress: Float
        get() = units.toFloat() / maxUnits

    fun hasReachedMaxUnits(): Boolean = units >= maxUnits

}
