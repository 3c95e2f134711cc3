// Stand-in for the TMDB web API, used by the start example and the tests: serves the catalog in tmdb-catalog.json on loopback.
package stubs.tmdb

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * A small HTTP server on 127.0.0.1 that answers the TMDB paths the app uses, computing every
 * answer from the catalog and the request's query. Start it with [start], point the app at
 * [baseUrl] and [imageBaseUrl], and [stop] it afterwards.
 */
class TmdbServer {

    /** Each request as path + "?" + decoded query, in arrival order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /** Answers to paths that start with a key here wait that many milliseconds, as on a slow network. */
    val delays: MutableMap<String, Long> = ConcurrentHashMap()

    val port: Int get() = server?.address?.port ?: error("TmdbServer is not started")
    val baseUrl: String get() = "http://127.0.0.1:$port/3/"
    val imageBaseUrl: String get() = "http://127.0.0.1:$port/t/p/w300"

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val catalog: JsonObject = loadCatalog()
    private val movies: List<JsonObject> = catalog.getAsJsonArray("movies").map { it.asJsonObject }
    private val shows: List<JsonObject> = catalog.getAsJsonArray("tv").map { it.asJsonObject }
    private val poster: ByteArray by lazy { placeholderPng() }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(): TmdbServer {
        check(server == null) { "TmdbServer is already started" }
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "tmdb-stand-in").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /**
     * The api_key is never checked and every request gets an answer. TMDB itself answers a missing
     * or invalid key with 401.
     */
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val rawQuery = exchange.requestURI.rawQuery
        val pathAndQuery = if (rawQuery == null) path else path + "?" + exchange.requestURI.query
        requests.add(pathAndQuery)
        delays.entries.firstOrNull { path.startsWith(it.key) }?.let { Thread.sleep(it.value) }
        println("TMDB stand-in: GET $pathAndQuery")
        try {
            // Any path under /t/p/w300/ gets the same placeholder PNG. The TMDB image host serves
            // the real file and offers other sizes too.
            if (path.startsWith("/t/p/w300/")) {
                send(exchange, 200, "image/png", poster)
                return
            }
            val query = parseQuery(rawQuery)
            val body = if (path.startsWith("/3/")) route(path.removePrefix("/3/").split('/').filter { it.isNotEmpty() }, query) else null
            if (body == null) sendJson(exchange, 404, notFound()) else sendJson(exchange, 200, body)
        } catch (e: Exception) {
            e.printStackTrace()
            val error = JsonObject().apply {
                addProperty("status_code", 11)
                addProperty("status_message", "Internal error: ${e.message}")
                addProperty("success", false)
            }
            sendJson(exchange, 500, error)
        }
    }

    /** Answers one API path (segments after /3/), or null when nothing matches. */
    private fun route(seg: List<String>, q: Map<String, String>): JsonElement? {
        val lang = (q["language"] ?: "en").substringBefore('-').lowercase()
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val today = LocalDate.now().toString()
        return when {
            seg == listOf("movie", "upcoming") ->
                list(movies.filter { str(it, "release_date") > today }.sortedBy { str(it, "release_date") }, page, 20, lang, "title")
            seg == listOf("movie", "now_playing") ->
                list(movies.filter { str(it, "release_date") <= today }.sortedByDescending { str(it, "release_date") }, page, 20, lang, "title")
            // Discover pages hold 3 results here, while TMDB pages hold 20.
            seg == listOf("discover", "movie") -> list(discover(q), page, 3, lang, "title")
            seg == listOf("trending", "movie", "week") -> list(byPopularity(movies), page, 20, lang, "title")
            seg == listOf("trending", "tv", "week") -> list(byPopularity(shows), page, 20, lang, "name")
            // Shows count as on the air when in_production is true. TMDB instead picks shows with
            // episodes airing in the coming week.
            seg == listOf("tv", "on_the_air") ->
                list(byPopularity(shows.filter { it.get("in_production")?.asBoolean == true }), page, 20, lang, "name")
            seg == listOf("genre", "movie", "list") -> genres("movie_genres", lang)
            seg == listOf("genre", "tv", "list") -> genres("tv_genres", lang)
            seg.size == 3 && (seg[0] == "movie" || seg[0] == "tv") && seg[2] in setOf("videos", "credits") -> {
                val item = (if (seg[0] == "movie") movies else shows).firstOrNull { it.get("id").asString == seg[1] } ?: return null
                if (seg[2] == "videos") videos(item) else credits(item)
            }
            else -> null
        }
    }

    /** Movies matching the discover filters, most popular first. */
    private fun discover(q: Map<String, String>): List<JsonObject> {
        val from = q["primary_release_date.gte"]?.takeIf { it.isNotBlank() }
        val to = q["primary_release_date.lte"]?.takeIf { it.isNotBlank() }
        val minVote = q["vote_average.gte"]?.trim()?.toDoubleOrNull()
        // The list is split only on commas and every genre must match. A pipe-separated list,
        // which TMDB reads as any-of, becomes -1 here and matches nothing.
        val wanted = (q["with_genres"] ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
            .map { it.toIntOrNull() ?: -1 }
        return byPopularity(movies.filter { m ->
            val date = str(m, "release_date")
            val ids = m.getAsJsonArray("genre_ids").map { it.asInt }
            (from == null || date >= from) && (to == null || date <= to) &&
                (minVote == null || m.get("vote_average").asDouble >= minVote) && ids.containsAll(wanted)
        })
    }

    private fun list(items: List<JsonObject>, page: Int, pageSize: Int, lang: String, titleKey: String): JsonObject {
        val totalPages = (items.size + pageSize - 1) / pageSize
        val results = JsonArray()
        items.drop((page - 1) * pageSize).take(pageSize).forEach { results.add(localized(it, lang, titleKey)) }
        return JsonObject().apply {
            addProperty("page", page)
            add("results", results)
            addProperty("total_pages", totalPages)
            addProperty("total_results", items.size)
        }
    }

    /** The catalog entry without its extra parts, with title/name and overview in [lang] when the catalog has them. */
    private fun localized(item: JsonObject, lang: String, titleKey: String): JsonObject {
        val out = item.deepCopy()
        listOf("cast", "videos", "translations").forEach { out.remove(it) }
        val translation = item.getAsJsonObject("translations")?.getAsJsonObject(lang)
        if (translation != null) listOf(titleKey, "overview").forEach { key -> translation.get(key)?.let { out.add(key, it) } }
        return out
    }

    private fun genres(key: String, lang: String): JsonObject {
        val out = JsonArray()
        catalog.getAsJsonArray(key).map { it.asJsonObject }.forEach { g ->
            out.add(JsonObject().apply {
                add("id", g.get("id"))
                add("name", g.getAsJsonObject("translations")?.get(lang) ?: g.get("name"))
            })
        }
        return JsonObject().apply { add("genres", out) }
    }

    private fun videos(item: JsonObject): JsonObject {
        val results = JsonArray()
        item.getAsJsonArray("videos")?.map { it.asJsonObject }?.forEach { v ->
            results.add(JsonObject().apply {
                add("key", v.get("key"))
                add("name", v.get("name"))
                // Site and type are fixed. TMDB reports each video's own, such as Teaser or
                // Featurette.
                addProperty("site", "YouTube")
                addProperty("type", "Trailer")
            })
        }
        return JsonObject().apply { add("id", item.get("id")); add("results", results) }
    }

    private fun credits(item: JsonObject): JsonObject {
        val cast = JsonArray()
        item.getAsJsonArray("cast")?.map { it.asJsonObject }?.forEach { c ->
            cast.add(JsonObject().apply { add("name", c.get("name")); add("character", c.get("character")) })
        }
        // Only name and character are given per cast member, and there is no crew array, which
        // TMDB credits include.
        return JsonObject().apply { add("id", item.get("id")); add("cast", cast) }
    }

    private fun byPopularity(items: List<JsonObject>) = items.sortedByDescending { it.get("popularity").asDouble }

    private fun str(item: JsonObject, key: String): String = item.get(key)?.asString ?: ""

    private fun notFound() = JsonObject().apply {
        addProperty("status_code", 34)
        addProperty("status_message", "The resource you requested could not be found.")
        addProperty("success", false)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        (raw ?: "").split('&').filter { it.isNotEmpty() }.associate { part ->
            val name = part.substringBefore('=')
            val value = if ('=' in part) part.substringAfter('=') else ""
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun sendJson(exchange: HttpExchange, status: Int, body: JsonElement) =
        send(exchange, status, "application/json;charset=utf-8", gson.toJson(body).toByteArray(Charsets.UTF_8))

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun loadCatalog(): JsonObject {
        val stream = TmdbServer::class.java.getResourceAsStream("/tmdb-catalog.json")
            ?: error("tmdb-catalog.json is not on the class path (add stubs/tmdb as a resource directory)")
        return stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    }

    /** A 60x90 PNG in one solid colour, used for every poster. */
    private fun placeholderPng(): ByteArray {
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0x45, 0x5A, 0x7A)
        g.fillRect(0, 0, image.width, image.height)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
