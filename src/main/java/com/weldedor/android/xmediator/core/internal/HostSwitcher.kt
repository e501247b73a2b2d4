package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal class HostSwitcher(private val store: HostRepository) {

    private var currentHost: String? = null
    internal var hosts: ArrayList<String>? = null

    fun getCurrentHost(): String = currentHost ?: baseUrl

    suspend fun switchHost(input: String) {
        val currentHost = getCurrentHost()
        val inputHost = input.host()
        // The switch is ignored when the failing URL's host is not the one in use. This stops
        // several concurrent failures from each advancing the rotation.
        if (inputHost != currentHost.host()) {
            XMediatorLogger.debug(Category(HostSwitchLogging.hostSwitchCategory)) { mismatchMessage(input, currentHost) }
            return
        }
        // Matching is by host only, so a different scheme or path still finds the entry. If
        // nothing matches, the index is -1 and the next pick is the first host.
        val currentHostIndex = (hosts ?: storedHosts).indexOfFirst { it.host() == currentHost.host() }

        // Past the last host this wraps around to the first one. An empty list falls back to the
        // base URL.
        val newHost =
            (hosts ?: storedHosts).getOrNull(currentHostIndex + 1) ?: (hosts ?: storedHosts).firstOrNull() ?: baseUrl

        XMediatorLogger.error(
            Category(HostSwitchLogging.hostSwitchCategory)
        ) { switchMessage(input, newHost) }

        this.currentHost = newHost
        store.saveCurrentHost(newHost)
    }


    suspend fun saveHosts(hosts: ArrayList<String>) {
        // The update is skipped only when a non-empty list equal to the current one is already
        // held. An empty list is always stored again.
        if (this.hosts.isNullOrEmpty().not() && this.hosts == hosts) return

        XMediatorLogger.info(Category(HostSwitchLogging.hostSwitchCategory)) { savedHostsMessage(hosts) }

        this.hosts = hosts
        store.saveHosts(hosts)
    }

    /**
     * Read once and cached. Later changes in the store are seen only through the hosts field set
     * by saveHosts.
     */
    internal val storedHosts: List<String> by lazy {
        store.getHosts() ?: defaultHosts
    }

    /** Moves back to the first host of the list, the main host, and stores it as the current one. */
    suspend fun resetToFirstHost() {
        val mainHost = (hosts ?: storedHosts).firstOrNull() ?: baseUrl
        XMediatorLogger.info(Category(HostSwitchLogging.hostSwitchCategory)) { switchMessage(getCurrentHost(), mainHost) }
        currentHost = mainHost
        store.saveCurrentHost(mainHost)
    }

    private val baseUrl: String by lazy {
        // This blocks the calling thread on first access until the stored base URL flow emits.
        runBlocking { store.getBaseUrl().first() } ?: "https://api.x3m.biz"
    }

    // Host part of the URL, or the whole string when it can't be parsed as a URL.
    private fun String.host(): String = toHttpUrlOrNull()?.host ?: this

    companion object {
        internal fun mismatchMessage(input: String, currentHost: String?) = "Attempted to switch with unmatching hosts to same host $input, $currentHost."

        internal fun switchMessage(input: String, newHost: String?): String = "Switching from $input to $newHost."

        internal fun savedHostsMessage(hosts: List<String>) = "Saving new hosts $hosts"

        internal val defaultHosts = listOf(

            "https://api.x3m.biz",
            "https://api.weldedor.com",
            "https://api.loomit.ai"

        )
    }
}
