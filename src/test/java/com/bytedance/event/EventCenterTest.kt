/*
 * Builds minimal events and a table, then checks that the filter from EventCenter.create reads its
 * config live, that a locked config ignores later changes, and that debug mode decides what
 * toString shows.
 */
package com.bytedance.event

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.ArrayList

@RunWith(RobolectricTestRunner::class)
class EventCenterTest {

    private class ClickEvent(id: String) : Event<String>(id, "click") {
        override fun getType() = 1
        override fun toBytes() = data.toByteArray()
    }

    private class ViewEvent(id: String) : Event<String>(id, "view") {
        override fun getType() = 2
        override fun toBytes() = data.toByteArray()
    }

    /**
     * Stub table: queryEvents adds nothing and the id generator is null, because only registration
     * matters to these tests.
     */
    private class ClickTable(private val name: String) : EventTable<ClickEvent>() {
        override fun getTableName() = name
        override fun getIdGenerator(): EventCenter.IdGenerator? = null
        override fun getBatchSize() = 10
        override fun getLastUpdateTime() = 0L
        override fun getMaxAge() = 0L
        override fun getPriority() = 0
        override fun getMaxRetryCount() = 2
        override fun isRealtime() = false
        override fun getTotalSize() = 0L
        override fun createEvent(id: String, data: ByteArray, type: Int, priority: Int) = ClickEvent(id)
        override fun queryEvents(out: ArrayList<ClickEvent>, cb: EventCenter.QueryCallback<ClickEvent>) {}
    }

    /**
     * Validity is fixed per instance, so each test chooses it.
     */
    private class TestConfig(private val valid: Boolean) : EventCenter.Config("events") {
        override fun isValid() = valid
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theFilterAcceptsOnlyEventsWithATableWhileTheConfigIsEnabledAndValid() {
        val config = TestConfig(valid = true).addTable(ClickEvent::class.java, ClickTable("clicks")).setEnabled(true)
        val filter = EventCenter.create(app, config)
        assertTrue(filter.accept(ClickEvent("c-1")))
        // ViewEvent has no table, so it is rejected even though the config is enabled.
        assertFalse(filter.accept(ViewEvent("v-1")))

        config.setEnabled(false)
        // The filter sees setEnabled after create, so it checks the config on each accept instead
        // of keeping a copy taken at creation.
        assertFalse(filter.accept(ClickEvent("c-2")))

        val invalid = EventCenter.create(app, TestConfig(valid = false).addTable(ClickEvent::class.java, ClickTable("clicks")).setEnabled(true))
        // Even with a table and enabled, an invalid config rejects the event.
        assertFalse(invalid.accept(ClickEvent("c-3")))
    }

    @Test
    fun aLockedConfigKeepsItsTablesAndSwitch() {
        val config = TestConfig(valid = true).setEnabled(true)
        // Locking comes before the changes: the later addTable and setEnabled(false) have no
        // effect, so the switch stays on and clicks have no table.
        config.setLocked(true)
        config.addTable(ClickEvent::class.java, ClickTable("clicks")).setEnabled(false)
        assertTrue(config.isEnabled)
        assertFalse(EventCenter.create(app, config).accept(ClickEvent("c-1")))
    }

    @Test
    fun setDebugTurnsOnTheEventDetails() {
        EventCenter.setDebug(true)
        assertTrue(ClickEvent("c-1").toString().contains("id=c-1"))
        // setDebug is global, so it is turned back off; without debug, toString leaves out the id.
        EventCenter.setDebug(false)
        assertEquals(false, ClickEvent("c-1").toString().contains("id=c-1"))
    }
}
