/*
 * Identifies one ad network instance by id, name, classname and eCPM.
 */
package com.drabenex.xmediator.core.api.entities

public data class InstanceInformation(
    public val id: String,
    public val name: String,
    public val classname: String,
    public val ecpm: Float,
)
