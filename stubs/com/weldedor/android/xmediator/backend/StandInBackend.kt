// Stand-in for the xMediator mediation backend (the host that HostSupplier points the engine at).
// A JDK HttpServer on 127.0.0.1 (free port) answering the POST endpoints the engine's Retrofit APIs
// call, shaped as the engine's Gson DTOs read them, built from the request and a data file
// (standin-backend.json next to this file: app key -> toggles, networks, placements):
//  - xmediator/init      -> InitResponseDTO    (partners, timeouts, stats, toggles, loggers, plugins,
//                           ad repository settings "ar", capping, sbic, the ad-quality service "ad_quality",
//                           the load-retry backoff "retry_load", viewability settings "viewability")
//  - xmediator/settings  -> SettingsResponseDto (toggles, loggers, ssc, placements, plugins)
//  - xmediator/waterfall, xmediator/waterfall/next -> WaterfallResponseDTO (waterfall_id, instances,
//    next_phase); a placement's server-bid instances ("bid": true) are answered only for a network
//    whose bid params (bidding_results) came without an error; /next answers the phase it names
//  - general-config/debugging-suite/init -> DebuggingSuiteInitResponseDTO (the app's "debugging_suite"
//    entry: mediators, networks, AB tests; placement names from its placements)
//  - xmediator/events, xmediator/logs, xmediator/error -> 200 "{}"
//  - GET adstring/<price> -> an ad string (a bid at that price), the answer of a bid URL: an instance's relative
//    "adm_url" of the data file is answered on this backend's address, or on adStringBase when a test sets it
//  - xmediator/purchase -> PurchaseResponse: the purchase's amount in USD at the app's "usd_rates"
//    (currency -> rate) and the request's context; a currency without a rate answers 400
// An unknown app key (app.app_key in the body) on init/settings answers 512, the engine's terminal
// init failure (no cache/CDN fallback), so startWith ends in InitResult.Error.RequestFailed. An
// unknown placement answers a waterfall without instances, which the engine ends as no fill.
// Every request is recorded; `down = true` answers 503 to everything, stop() refuses connections.
package com.weldedor.android.xmediator.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

/** One request as the backend received it; [path] has no leading slash, e.g. "xmediator/init". */
data class RecordedRequest(val method: String, val path: String, val headers: Map<String, List<String>>, val body: String) {
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()

    /** The body as a JSON object, or null when it is not one. */
    fun json(): JsonObject? = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()

    /** The app key the body carries in `app.app_key`. */
    val appKey: String? get() = json()?.obj("app")?.str("app_key")
}

class StandInBackend(dataResource: String = DEFAULT_DATA) {
    private val apps: JsonObject = StandInBackend::class.java.classLoader!!.getResourceAsStream(dataResource)
        ?.reader()?.use { JsonParser.parseReader(it).asJsonObject.getAsJsonObject("apps") }
        ?: error("data file $dataResource not on the class path")
    private val gson = Gson()
    private val recorded = CopyOnWriteArrayList<RecordedRequest>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** While true every call is recorded and answered 503. */
    @Volatile
    var down: Boolean = false

    /** Another server's base URL that answers the data file's relative bid URLs (a markup server); null: this backend. */
    @Volatile
    var adStringBase: String? = null

    val requests: List<RecordedRequest> get() = recorded.toList()

    fun requestsTo(path: String): List<RecordedRequest> = recorded.filter { it.path == path.trim('/') }

    /** Names of all events received in `xmediator/events` batches (`events[].name`). */
    fun eventNames(): List<String> = requestsTo(EVENTS).flatMap { request ->
        request.json()?.get("events")?.takeIf { it.isJsonArray }?.asJsonArray.orEmpty()
            .mapNotNull { (it as? JsonObject)?.str("name") }
    }

    fun clear() = recorded.clear()

    /** Starts listening on 127.0.0.1 on a free port; returns the base URL, with a trailing slash. */
    @Synchronized
    fun start(): String {
        server?.let { return baseUrl(it) }
        val pool = Executors.newCachedThreadPool { Thread(it, "stand-in-backend").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.executor = pool
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.start()
        server = http
        executor = pool
        return baseUrl(http)
    }

    /** Stops listening: calls to the old base URL are refused. Recorded requests are kept. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun baseUrl(http: HttpServer) = "http://127.0.0.1:${http.address.port}/"

    private fun handle(exchange: HttpExchange) {
        val raw = exchange.requestBody.readBytes()
        val gzipped = exchange.requestHeaders.getFirst("Content-Encoding").equals("gzip", ignoreCase = true)
        val body = (if (gzipped) GZIPInputStream(raw.inputStream()).readBytes() else raw).toString(Charsets.UTF_8)
        val request = RecordedRequest(exchange.requestMethod, exchange.requestURI.path.trim('/'), exchange.requestHeaders.toMap(), body)
        recorded += request

        val (status, answer) = when {
            down -> 503 to errorBody("backend down")
            request.method == "GET" && request.path.startsWith("$AD_STRING/") -> 200 to adString(request)
            request.method != "POST" -> 405 to errorBody("only POST")
            else -> answer(request)
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        // The host list the engine keeps for host switching: this backend only.
        exchange.responseHeaders.add("x3m-hosts", "127.0.0.1:${exchange.localAddress.port}")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(request: RecordedRequest): Pair<Int, JsonElement> {
        val json = request.json() ?: JsonObject()
        return when (request.path) {
            INIT -> forApp(request) { init(it) }
            SETTINGS -> forApp(request) { settings(it) }
            DEBUGGING_SUITE_INIT -> forApp(request) { debuggingSuiteInit(it, request.appKey!!) }
            WATERFALL, WATERFALL_NEXT -> 200 to waterfall(request, json)
            EVENTS, LOGS, ERROR -> 200 to JsonObject()
            PURCHASE -> request.appKey?.let { apps.obj(it) }?.let { purchase(it, json) }?.let { 200 to it } ?: (400 to errorBody("invalid currency"))
            else -> 404 to errorBody("no endpoint ${request.path}")
        }
    }

    private fun forApp(request: RecordedRequest, build: (JsonObject) -> JsonObject): Pair<Int, JsonElement> {
        val app = request.appKey?.let { apps.obj(it) } ?: return UNKNOWN_APP_KEY_STATUS to errorBody("unknown app key ${request.appKey}")
        return 200 to build(app)
    }

    /** InitResponseDTO: partners (one per network of the app), timeouts, stats, toggles, loggers, plugins, ad repository settings, capping rules, ad-quality service, retry backoff, viewability. */
    private fun init(app: JsonObject) = JsonObject().apply {
        add("partners", JsonArray().apply {
            app.obj("networks")?.entrySet()?.forEach { (name, network) ->
                network as JsonObject
                add(JsonObject().apply {
                    addProperty("id", name)
                    addProperty("name", name)
                    addProperty("classname", network.str("classname"))
                    add("params", network.obj("params") ?: JsonObject())
                    addProperty("init_timeout", app.long("init_timeout", DEFAULT_TIMEOUT_MS))
                    addProperty("early_init", network.get("early_init")?.asBoolean ?: false)
                    copy(network, this, "mode", "bid_config")
                })
            }
        })
        addProperty("init_timeout", app.long("init_timeout", DEFAULT_TIMEOUT_MS))
        addProperty("auction_timeout", app.long("auction_timeout", DEFAULT_TIMEOUT_MS))
        add("stats", app.obj("stats") ?: JsonObject())
        add("toggles", app.get("toggles") ?: JsonArray())
        copy(app, this, "loggers", "plugins", "scope", "ar", "capping", "sbic", "ad_quality", "retry_load", "viewability")
    }

    /** SettingsResponseDto: toggles, loggers, ssc (segmentation), placement ids, plugins. */
    private fun settings(app: JsonObject) = JsonObject().apply {
        add("toggles", app.get("toggles") ?: JsonArray())
        add("placements", JsonArray().apply { app.obj("placements")?.keySet()?.forEach { add(it) } })
        copy(app, this, "loggers", "ssc", "plugins")
    }

    /**
     * DebuggingSuiteInitResponseDTO: the app key, the AB tests (`abs`), networks and mediators of the
     * app's `debugging_suite` entry, and each placement's `name` (its id when it has none).
     */
    private fun debuggingSuiteInit(app: JsonObject, appKey: String) = JsonObject().apply {
        val suite = app.obj("debugging_suite") ?: JsonObject()
        addProperty("med_app_key", appKey)
        add("abs", suite.get("abs")?.deepCopy() ?: JsonArray())
        add("networks", suite.get("networks")?.deepCopy() ?: JsonObject())
        add("mediators", suite.get("mediators")?.deepCopy() ?: JsonArray())
        add("placements", JsonObject().apply {
            add("names", JsonObject().apply {
                app.obj("placements")?.entrySet()?.forEach { (id, placement) -> addProperty(id, (placement as JsonObject).str("name") ?: id) }
            })
        })
    }

    /**
     * WaterfallResponseDTO: one instance (WaterfallAdapterConfigurationDTO) per entry of the placement
     * (on /next, of the next phase the body names), naming its network's adapter class, with the
     * network's params plus the entry's (all strings, as the adapters read them). A server-bid entry
     * ("bid": true) is answered only when the request's bidding_results hold its network's bid params
     * without an error: it wins at the data file's price, cacheable, its params carrying the bid
     * (buyer_uid) as the ad markup "adm" (or the network's "markup_param"). A client-bid entry is answered
     * only when bidding_results hold its bid: by the bid's id ("instance_id": the entry takes that id) or by
     * its network ("client_bid": true); it takes the bid's price and params (local_params_id, which leads the
     * engine to the bid kept on the device). Instances rank by price, the data file's order among equal
     * prices. An unknown placement or one of another ad type gets no
     * instances. The placement's refresh interval (auto_refresh, ms) is copied when it has one.
     */
    private fun waterfall(request: RecordedRequest, body: JsonObject): JsonObject {
        val placementId = request.header("x3m-placement-id") ?: body.str("placement_id")
        val adType = request.header("x3m-adtype")
        val app = request.appKey?.let { apps.obj(it) }
            ?: apps.entrySet().map { it.value as JsonObject }.firstOrNull { placementId != null && it.obj("placements")?.has(placementId) == true }
        val placement = placementId?.let { app?.obj("placements")?.obj(it) }
            ?.takeIf { adType == null || it.str("type").equals(adType, ignoreCase = true) }
        val phase = if (request.path == WATERFALL) placement
        else placement?.obj("next_phase")?.takeIf { it.str("name") == body.obj("next_phase")?.str("name") }
        val results = body.get("bidding_results")?.takeIf { it.isJsonArray }?.asJsonArray.orEmpty()
            .map { it.asJsonObject }.filter { !it.has("error_code") }
        val bids = results.associateBy { it.str("name") }
        val clientBids = results.associateBy { it.str("id") }
        val waterfallId = body.str("waterfall_id")?.takeIf { request.path == WATERFALL_NEXT } ?: UUID.randomUUID().toString()
        return JsonObject().apply {
            addProperty("waterfall_id", waterfallId)
            add("instances", JsonArray().apply {
                phase?.get("instances")?.asJsonArray.orEmpty().mapIndexedNotNull { index, entry ->
                    entry as JsonObject
                    val networkName = entry.str("network") ?: return@mapIndexedNotNull null
                    val network = app?.obj("networks")?.obj(networkName) ?: return@mapIndexedNotNull null
                    val bid = entry.get("bid")?.asBoolean == true
                    if (bid && networkName !in bids) return@mapIndexedNotNull null
                    val clientBid = when {
                        entry.has("instance_id") -> clientBids[entry.str("instance_id")] ?: return@mapIndexedNotNull null
                        entry.get("client_bid")?.asBoolean == true -> bids[networkName] ?: return@mapIndexedNotNull null
                        else -> null
                    }
                    JsonObject().apply {
                        addProperty("id", entry.str("instance_id") ?: "${phase?.str("name") ?: placementId}-$networkName-$index")
                        addProperty("name", networkName)
                        addProperty("classname", network.str("classname"))
                        add("params", JsonObject().apply {
                            listOfNotNull(network.obj("params"), entry.obj("params")).forEach { params ->
                                params.entrySet().forEach { (key, value) -> addProperty(key, value.asString.let { if (key == "adm_url") ownUrl(it) else it }) }
                            }
                            if (bid) addProperty(network.str("markup_param") ?: "adm", bids[networkName]?.obj("params")?.str("buyer_uid"))
                            clientBid?.obj("params")?.entrySet()?.forEach { (key, value) -> if (value.isJsonPrimitive) addProperty(key, value.asString) }
                        })
                        if (bid) {
                            addProperty("mode", "server_bidding")
                            addProperty("cb", true)
                        }
                        if (clientBid != null) addProperty("mode", "client_bidding")
                        addProperty("ecpm", (clientBid ?: entry).get("ecpm")?.asFloat ?: 0f)
                        addProperty("timeout", entry.long("timeout", DEFAULT_TIMEOUT_MS))
                        addProperty("confidence", 0)
                    }
                }.sortedByDescending { it.get("ecpm").asFloat }.forEachIndexed { priority, instance ->
                    add(instance.apply { addProperty("priority", priority) })
                }
            })
            add("notify_params", JsonObject().apply { addProperty("placement_id", placementId) })
            placement?.let { copy(it, this, "auto_refresh") }
            if (request.path == WATERFALL) placement?.obj("next_phase")?.let { add("next_phase", JsonObject().apply { copy(it, this, "name") }) }
        }
    }

    /** An ad string, as a bid URL (`adstring/<price>`, GET) answers it: a bid at the price the URL names. */
    private fun adString(request: RecordedRequest) = JsonObject().apply { addProperty("price", request.path.substringAfterLast('/').toDouble()) }

    /** A bid URL of the data file (relative: `adstring/<price>`) on [adStringBase], else on this backend's own address. */
    private fun ownUrl(url: String) = (adStringBase ?: server?.let { baseUrl(it) })?.takeIf { !url.startsWith("http") }?.let { it + url } ?: url

    /** PurchaseResponse: the amount in USD, or null when the app has no rate for the currency. */
    private fun purchase(app: JsonObject, body: JsonObject): JsonObject? {
        val purchase = body.obj("purchase") ?: return null
        val rate = app.obj("usd_rates")?.get(purchase.str("currency") ?: return null)?.asDouble ?: return null
        return JsonObject().apply {
            addProperty("value", purchase.get("amount").asDouble * rate)
            copy(body, this, "context")
        }
    }

    private fun copy(from: JsonObject, to: JsonObject, vararg keys: String) =
        keys.forEach { key -> from.get(key)?.let { to.add(key, it.deepCopy()) } }

    private fun errorBody(message: String) = JsonObject().apply { addProperty("error", message) }

    companion object {
        const val DEFAULT_DATA = "com/weldedor/android/xmediator/backend/standin-backend.json"
        const val INIT = "xmediator/init"
        const val SETTINGS = "xmediator/settings"
        const val DEBUGGING_SUITE_INIT = "general-config/debugging-suite/init"
        const val WATERFALL = "xmediator/waterfall"
        const val WATERFALL_NEXT = "xmediator/waterfall/next"
        const val EVENTS = "xmediator/events"
        const val LOGS = "xmediator/logs"
        const val ERROR = "xmediator/error"
        const val PURCHASE = "xmediator/purchase"
        const val AD_STRING = "adstring"

        /** CacheInitializer treats 512 as terminal: after its retry it skips the cache/CDN fallback. */
        const val UNKNOWN_APP_KEY_STATUS = 512
        private const val DEFAULT_TIMEOUT_MS = 10_000L
    }
}

private fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
private fun JsonObject.long(key: String, default: Long): Long = get(key)?.takeIf { it.isJsonPrimitive }?.asLong ?: default
private fun JsonArray?.orEmpty(): List<JsonElement> = this?.toList() ?: emptyList()
