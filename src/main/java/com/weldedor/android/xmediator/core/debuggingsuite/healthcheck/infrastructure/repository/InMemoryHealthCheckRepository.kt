/*
 * Holds health-check events, issue states and an init-failure flag in StateFlows for the lifetime
 * of the instance. Events form a bounded list that drops its oldest entry when full, and appending
 * an InitFailedEvent also raises the flag. Issues are merged into a map keyed by id, so newer
 * states replace older ones. Calling clear resets all three flows to their empty or false starting
 * values.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.repository

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

/**
 * @param eventCapacity Max number of events to keep in memory.
 *                      Once max capacity is reached, the oldest value will be removed.
 */
class InMemoryHealthCheckRepository(
    private val eventCapacity: Int = 500,
) : HealthCheckRepository {

    init {
        // Zero or negative capacities are rejected at construction, because the eviction branch
        // needs at least one event to drop.
        require(eventCapacity > 0) { "Event capacity must be greater than zero" }
    }

    private val eventsFlow = MutableStateFlow<List<HealthCheckEvent>>(emptyList())
    private val issuesFlow = MutableStateFlow<Map<String, HealthCheckIssueState>>(emptyMap())
    private val initFailedFlow = MutableStateFlow(false)

    override val initFailed: StateFlow<Boolean>
        get() = initFailedFlow.asStateFlow()

    override fun appendEvent(event: HealthCheckEvent) {
        eventsFlow.update { events ->
            if (events.size < eventCapacity) {
                events + event
            } else {
                XMediatorLogger.debug(Category.healthCheck) { "HealthCheck removed event because of max capacity: ${events.first()}" }
                events.drop(1) + event
            }
        }
        // Only this line sets the flag to true, and only clear sets it back to false.
        if (event is InitFailedEvent) initFailedFlow.update { true }
        // The count is read after the update, so it can include appends from other threads.
        XMediatorLogger.debug(Category.healthCheck) { "HealthCheck event appended (events: ${eventsFlow.value.size})" }
    }

    override fun clear() {
        eventsFlow.update { emptyList() }
        issuesFlow.update { emptyMap() }
        initFailedFlow.update { false }
        XMediatorLogger.debug(Category.healthCheck) { "HealthCheck repository cleared" }
    }

    /**
     * Each update builds a new list, so the returned list does not change when later events are
     * appended.
     */
    override fun getEvents(): List<HealthCheckEvent> = eventsFlow.value

    override val issuesState: StateFlow<Map<String, HealthCheckIssueState>>
        get() = issuesFlow.asStateFlow()

    override fun updateIssues(latest: List<HealthCheckIssueState>): Map<String, HealthCheckIssueState> {
        // Empty input returns the current map unchanged, with no emission and no logging.
        if (latest.isEmpty()) return issuesFlow.value

        XMediatorLogger.debug(Category.healthCheck) { "Updating health check issues: ${latest.size}" }
        // Entries are merged into a fresh copy of the current map on each attempt. For example,
        // current {a, b} and latest [b', c] give {a, b', c}, and ids missing from latest are kept.
        return issuesFlow.updateAndGet { current ->
            current.toMutableMap().apply {
                latest.forEach { put(it.id, it) }
            }
        }.also { XMediatorLogger.info(Category.healthCheck) { "HealthCheck issues updated to: ${it.size}" } }
    }

    override fun getIssues(): Map<String, HealthCheckIssueState> = issuesFlow.value
}
