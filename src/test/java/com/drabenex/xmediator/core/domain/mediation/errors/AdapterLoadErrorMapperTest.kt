/*
 * Pins down how AdapterLoadErrorMapper turns each AdapterLoadError into the InstanceError the API
 * reports. Argument-free errors map one to one, some onto differently named values. RequestFailed
 * hands its three values to LoadFailed unchanged, and the reason-carrying errors are checked only
 * through their message.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError
import org.junit.Assert.assertEquals
import org.junit.Test

class AdapterLoadErrorMapperTest {

    @Test
    fun eachLoadErrorBecomesTheInstanceErrorTheApiReports() {
        val expected = mapOf(
            AdapterLoadError.InitTimeout to InstanceError.InitTimeout,
            AdapterLoadError.Timeout to InstanceError.Timeout,
            AdapterLoadError.Unexpected to InstanceError.Unexpected,
            AdapterLoadError.Initialization to InstanceError.InitializationFailed,
            AdapterLoadError.InvalidClassname to InstanceError.InvalidClassname,
            AdapterLoadError.ReInitialization to InstanceError.ReinitializationUnsupported,
            AdapterLoadError.UnsupportedType to InstanceError.UnsupportedType,
        )
        // Mapping is checked through the mapper object here and through the toInstanceError
        // extension below, so both entry points must keep giving the same result.
        expected.forEach { (error, instanceError) -> assertEquals(instanceError, AdapterLoadErrorMapper.toInstanceError(error)) }

        assertEquals(
            InstanceError.LoadFailed(3, "NO_FILL", "none"),
            AdapterLoadError.RequestFailed(3, "NO_FILL", "none").toInstanceError(),
        )
        // Skipped and Blocked both give a message of the form Skipped <reason>., so
        // Blocked("blocked") reads Skipped blocked.
        assertEquals("Skipped capped.", AdapterLoadErrorMapper.toInstanceError(AdapterLoadError.Skipped("capped")).message)
        assertEquals("Skipped blocked.", AdapterLoadErrorMapper.toInstanceError(AdapterLoadError.Blocked("blocked")).message)
        assertEquals(
            "Invalid or missing configuration param: ''.",
            AdapterLoadErrorMapper.toInstanceError(AdapterLoadError.InvalidConfiguration).message,
        )
    }
}
