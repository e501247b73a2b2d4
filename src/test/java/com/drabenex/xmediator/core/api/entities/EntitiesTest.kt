/*
 * Checks that custom properties keep each value's exact type and are copied on rebuild, and that
 * show and load errors build their messages from their arguments.
 */
package com.drabenex.xmediator.core.api.entities

import org.junit.Assert.assertEquals
import org.junit.Test

class EntitiesTest {

    @Test
    fun customPropertiesKeepEachValueTypeAsGiven() {
        val properties = buildCustomProperties {
            addBoolean("b", true)
            addInt("i", 1)
            addLong("l", 2L)
            addFloat("f", 1.5f)
            addDouble("d", 2.5)
            addString("s", "text")
            addStringSet("set", setOf("x", "y"))
            addString("removed", "gone")
            // remove drops a key added earlier in the same builder, so "removed" is absent from
            // the result.
            remove("removed")
        }
        // Int 1 and Long 2L must stay apart, because a widened value would not equal its entry
        // here.
        assertEquals(
            mapOf("b" to true, "i" to 1, "l" to 2L, "f" to 1.5f, "d" to 2.5, "s" to "text", "set" to setOf("x", "y")),
            properties.all,
        )
        // Building from properties.all makes a new object; the original still maps i to 1.
        val updated = CustomProperties.Builder(properties.all).addInt("i", 7).build()
        assertEquals(7, updated.all["i"])
        assertEquals(1, properties.all["i"])
    }

    @Test
    fun errorsDescribeThemselves() {
        assertEquals("Show failed. Adapter code 3. Adapter error name timeout.", ShowError.ShowFailed(3, "timeout").message)
        // With no arguments, the sentences for the code and name are left out.
        assertEquals("Show failed.", ShowError.ShowFailed().message)
        assertEquals("Capped by rule r1.", ShowError.Capped("r1").message)
        assertEquals("Request failed. Http error: boom", LoadError.RequestFailed(HttpError.Unexpected("boom")).message)
        assertEquals("Request no fill.", LoadError.NoFill.toString())
    }
}
