// Stand-in for the remote servers: a local replacement server (InnerTube, stream hosts, lyrics,
// updates, artwork) started in-process, and the client setting that points the app at it.
package com.rentanex.music.stub

import android.content.Context
import coil.Coil
import coil.ImageLoader
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.LyricsProvider
import com.rentanex.music.net.StreamResolver
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlin.math.abs
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * The replacement server on a free loopback port, once per JVM. [client] sends every request to
 * it, naming the host the request was meant for in [HOST_HEADER]; the server answers by that
 * host and the path, computing each answer from [Catalog] and the request.
 */
object StubServer {
    /** Header carrying the host a request was meant for. */
    const val HOST_HEADER = "X-Original-Host"

    private var server: HttpServer? = null

    /** Starts the server unless it runs; returns its base URL (also the stream URLs' base). */
    @Synchronized
    fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also { s ->
            s.createContext("/", ::handle)
            s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            // The dispatcher thread inherits daemon status from the thread that starts it.
            thread(isDaemon = true) { s.start() }.join()
            server = s
        }
        return "http://${s.address.address.hostAddress}:${s.address.port}"
    }

    private val client: OkHttpClient by lazy {
        val base = start().toHttpUrl()
        OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            chain.proceed(request.newBuilder().url(url).header(HOST_HEADER, request.url.host).build())
        }.build()
    }

    /** The client whose every request goes to this server. */
    fun client(): OkHttpClient = client

    /** Whether the update host publishes the catalog's newer build; off after each [install]. */
    @Volatile var publishUpdate = false

    /** Points the app's network layers and coil at this server. */
    fun install(context: Context) {
        publishUpdate = false
        val c = client()
        InnerTube.setHttp(c)
        LyricsProvider.setHttp(c)
        StreamResolver.init(c)
        Coil.setImageLoader(ImageLoader.Builder(context).okHttpClient(c).build())
    }

    // ---- dispatch ----

    private class Reply(val code: Int, val type: String, val body: ByteArray, val headers: Map<String, String> = emptyMap())

    private fun json(o: JSONObject) = Reply(200, "application/json; charset=UTF-8", o.toString().toByteArray())
    private fun notFound() = Reply(404, "text/plain", "Not Found".toByteArray())
    private fun notFoundJson() = Reply(404, "application/json; charset=UTF-8",
        """{"error":{"code":404,"message":"Requested entity was not found.","status":"NOT_FOUND"}}""".toByteArray())

    private fun handle(ex: HttpExchange) {
        val reply = runCatching { route(ex) }.getOrElse { Reply(500, "text/plain", it.toString().toByteArray()) }
        ex.responseHeaders.set("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.set("Content-Length", "${reply.body.size}")
            ex.sendResponseHeaders(reply.code, -1)
        } else {
            ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            ex.responseBody.write(reply.body)
        }
        ex.close()
    }

    private fun route(ex: HttpExchange): Reply {
        val host = ex.requestHeaders.getFirst(HOST_HEADER).orEmpty()
        val path = ex.requestURI.path
        return when {
            path.startsWith("/stream/") -> stream(path.removePrefix("/stream/"), ex.requestHeaders.getFirst("Range"))
            (host == "music.youtube.com" || host == "www.youtube.com") && path.startsWith("/youtubei/v1/") ->
                innerTube(path.removePrefix("/youtubei/v1/"), JSONObject(ex.requestBody.readBytes().decodeToString()))
            host == "lyrics.example" && path == "/lrc" -> lyrics(params(ex.requestURI.rawQuery))
            host == "updates.example" && path == "/version.json" && publishUpdate -> json(JSONObject()
                .put("versionCode", Catalog.update.getInt("versionCode"))
                .put("versionName", Catalog.update.getString("versionName"))
                .put("apk", "https://updates.example/CometMusic.apk")
                .put("notes", Catalog.update.getString("notes")))
            host == "updates.example" && path == "/CometMusic.apk" -> Reply(200, "application/vnd.android.package-archive", Media.apk)
            (host == "lh3.googleusercontent.com" || host == "yt3.ggpht.com") && path.startsWith("/stub/") -> image(path)
            else -> notFound()
        }
    }

    private fun innerTube(endpoint: String, body: JSONObject): Reply {
        val token = body.optString("continuation").ifEmpty { null }
        val page = Answers.pageOf(token)
        val answer = when (endpoint) {
            "browse" -> browse(body.optString("browseId"), token, page)
            "search" -> Answers.search(body.optString("query"), body.optString("params"), page)
            "music/get_search_suggestions" -> Answers.suggestions(body.optString("input"))
            "next" -> Catalog.track(body.optString("videoId"))?.let { Answers.radio(it, page) }
            "player" -> Answers.player(body.optString("videoId"), start())
            else -> null
        }
        return answer?.let(::json) ?: notFoundJson()
    }

    private fun browse(id: String, token: String?, page: Int): JSONObject? = when {
        id.isEmpty() && token?.startsWith("HOME_") == true -> Answers.home(page)
        id == "FEmusic_home" -> Answers.home(1)
        id == "FEmusic_new_releases" -> Answers.newReleases()
        id.startsWith("MPRE") -> Catalog.album(id)?.let(Answers::album)
        id.startsWith("VL") -> Catalog.playlist(id.removePrefix("VL"))
            ?.let { if (token == null) Answers.playlist(it) else Answers.playlistMore(it, page) }
        id.startsWith("UC") -> Catalog.artist(id)?.let(Answers::artist)
        else -> null
    }

    /** LRC of the catalog song with that title and artist (and duration within 2 s, when given), else 404. */
    private fun lyrics(q: Map<String, String>): Reply {
        val duration = q["duration"]?.toIntOrNull()
        val track = Catalog.tracks.firstOrNull {
            it.lyrics != null && it.title.equals(q["title"], ignoreCase = true) &&
                q["artist"].orEmpty().contains(it.artist.name, ignoreCase = true) &&
                (duration == null || abs(duration - it.seconds) <= 2)
        } ?: return notFound()
        return Reply(200, "text/plain; charset=UTF-8", track.lyrics!!.toByteArray())
    }

    /** The tone of a catalog song; a `Range: bytes=a-b` (or `a-`) request gets 206 with that slice. */
    private fun stream(id: String, range: String?): Reply {
        val wav = Media.tone(Catalog.track(id) ?: return notFound())
        val m = range?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
            ?: return Reply(200, "audio/wav", wav, mapOf("Accept-Ranges" to "bytes"))
        val from = m.groupValues[1].toInt()
        if (from >= wav.size) return Reply(416, "text/plain", ByteArray(0), mapOf("Content-Range" to "bytes */${wav.size}"))
        val to = minOf(m.groupValues[2].toIntOrNull() ?: wav.size - 1, wav.size - 1)
        return Reply(206, "audio/wav", wav.copyOfRange(from, to + 1),
            mapOf("Accept-Ranges" to "bytes", "Content-Range" to "bytes $from-$to/${wav.size}"))
    }

    /** `/stub/<key>=w<size>-h<size>…` → a generated square PNG of that size. */
    private fun image(path: String): Reply {
        val size = Regex("=w(\\d+)").find(path)?.groupValues?.get(1)?.toInt()?.coerceIn(16, 1080) ?: 226
        return Reply(200, "image/png", Media.png(path.removePrefix("/stub/").substringBefore('='), size))
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}
