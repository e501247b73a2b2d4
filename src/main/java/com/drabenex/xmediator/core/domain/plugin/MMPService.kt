package com.drabenex.xmediator.core.domain.plugin

/**
 * Role and interface for Mobile Measurement Partner (MMP) services.
 *
 * The MMP service provides access to attribution data.
 */
interface MMPService {
    /**
     * Returns the attribution data from the MMP service.
     *
     * @return Map containing attribution data (e.g. install source, attribution parameters, etc.)
     */
    fun getAttributionData(): Map<String, Any>

    /**
     * Sets a callback that will be invoked when attribution data is received.
     *
     * @param listener Callback function that receives attribution data as a Map
     */
    fun setOnAttributionDataReceived(listener: (Map<String, Any>) -> Unit)
}
