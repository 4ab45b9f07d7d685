/*
 * Calls the InnerTube API of music.youtube.com and turns each JSON answer into page models. Every
 * public method goes through call, which builds a body from the WEB_REMIX client context plus the
 * method's own fields. It POSTs that body on the IO dispatcher and hands the parsed JSON to a
 * YtParser function. First-page and continuation methods pair up: a page carries the token that
 * its matching More method sends back. setHttp must run before any call, since the client is
 * lateinit.
 */
package com.rentanex.music.net

import com.rentanex.music.data.LocaleHelper
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * continuation is the token that the matching More call sends to fetch the next part of the same
 * list.
 */
data class Page(val sections: List<Section>, val continuation: String?)
data class SearchPage(val items: List<MusicItem>, val continuation: String?)
data class RadioPage(val songs: List<Song>, val continuation: String?)

/**
 * InnerTube client of music.youtube.com: each call POSTs one endpoint with the client context and
 * hands the answer to [YtParser]. Every call may throw; a non-2xx answer is an IOException.
 */
object InnerTube {
    /** Search filter params: songs, community playlists, artists (opaque InnerTube tokens). */
    const val SONGS_FILTER = "EgWKAQIIAWoKEAkQBRAKEAMQBA=="
    const val PLAYLISTS_FILTER = "EgeKAQQoAEABagoQAxAEEAkQChAF"
    const val ARTISTS_FILTER = "EgWKAQIgAWoKEAkQBRAKEAMQBA=="

    private const val CLIENT_VERSION = "1.20250101.01.00"

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and that
     * includes reads through http.
     */
    private lateinit var client: OkHttpClient

    /** The shared client; the updater uses it too. */
    val http: OkHttpClient get() = client

    fun setHttp(client: OkHttpClient) { this.client = client }

    /** POSTs [endpoint] with the context and [fields], then parses the answer, off the main thread. */
    private suspend fun <T> call(endpoint: String, vararg fields: Pair<String, Any>, parse: (JSONObject) -> T): T =
        withContext(Dispatchers.IO) {
            // Language and region are read from LocaleHelper on every call, so a locale change
            // applies to the next request.
            val body = JSONObject().put("context", JSONObject().put("client", JSONObject()
                .put("clientName", "WEB_REMIX").put("clientVersion", CLIENT_VERSION)
                .put("hl", LocaleHelper.language()).put("gl", LocaleHelper.region())))
            // Fields go in after context, each keeping its own JSON type, so the boolean
            // isAudioOnly stays a boolean. A field named context would replace the client context.
            fields.forEach { (k, v) -> body.put(k, v) }
            val request = Request.Builder()
                .url("https://music.youtube.com/youtubei/v1/$endpoint?prettyPrint=false")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            // use closes the response on both paths. A non-2xx status throws before the body is
            // parsed, so parse only ever sees the JSON of a successful answer.
            val json = client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $endpoint")
                JSONObject(response.body!!.string())
            }
            parse(json)
        }

    private fun page(json: JSONObject) = Page(YtParser.sections(json), YtParser.sectionListContinuation(json))
    private fun searchPage(json: JSONObject) = SearchPage(YtParser.listItems(json), YtParser.anyContinuation(json))
    private fun radioPage(json: JSONObject) = RadioPage(YtParser.queueSongs(json), YtParser.radioContinuation(json))

    suspend fun home(): Page = call("browse", "browseId" to "FEmusic_home", parse = ::page)

    /**
     * A continuation browse sends only the token, with no browseId.
     */
    suspend fun homeMore(token: String): Page = call("browse", "continuation" to token, parse = ::page)

    suspend fun newReleases(): List<Section> = call("browse", "browseId" to "FEmusic_new_releases", parse = YtParser::sections)

    /** [filter] is one of the filter params, or "" for all kinds. */
    suspend fun search(query: String, filter: String): SearchPage =
        call("search", "query" to query, "params" to filter, parse = ::searchPage)

    /**
     * The query and filter are sent again alongside the continuation token.
     */
    suspend fun searchMore(query: String, filter: String, continuation: String): SearchPage =
        call("search", "query" to query, "params" to filter, "continuation" to continuation, parse = ::searchPage)

    /**
     * filterIsInstance drops every result of another kind, so a mixed reply still yields only
     * songs.
     */
    suspend fun searchSongs(query: String): List<Song> =
        call("search", "query" to query, "params" to SONGS_FILTER) { YtParser.listItems(it).filterIsInstance<Song>() }

    suspend fun searchPlaylists(query: String): List<PlaylistItem> =
        call("search", "query" to query, "params" to PLAYLISTS_FILTER) { YtParser.listItems(it).filterIsInstance<PlaylistItem>() }

    suspend fun searchArtists(query: String): List<ArtistItem> =
        call("search", "query" to query, "params" to ARTISTS_FILTER) { YtParser.listItems(it).filterIsInstance<ArtistItem>() }

    suspend fun suggestions(query: String): List<String> =
        call("music/get_search_suggestions", "input" to query, parse = YtParser::suggestions)

    /** Album (`MPRE…`) or playlist (`VL…`) page. */
    suspend fun collection(browseId: String): CollectionPage =
        call("browse", "browseId" to browseId) { YtParser.collection(it, isAlbum = browseId.startsWith("MPRE")) }

    /** The next tracks of a collection and the token after them. */
    suspend fun collectionMore(browseId: String, token: String): Pair<List<Song>, String?> =
        call("browse", "browseId" to browseId, "continuation" to token) {
            // The token comes from anyContinuation, not from the section-list lookup that home
            // pages use.
            YtParser.listItems(it).filterIsInstance<Song>() to YtParser.anyContinuation(it)
        }

    suspend fun artist(browseId: String): ArtistPage = call("browse", "browseId" to browseId, parse = YtParser::artist)

    /** Songs related to [videoId]. */
    suspend fun radio(videoId: String): RadioPage =
        call("next", "videoId" to videoId, "playlistId" to "RDAMVM$videoId", "isAudioOnly" to true, parse = ::radioPage)

    /**
     * The playlist id is RDAMVM followed by the seed, the same form radio builds; for example, the
     * seed abc gives RDAMVMabc.
     */
    suspend fun radioMore(seed: String, token: String): RadioPage =
        call("next", "videoId" to seed, "playlistId" to "RDAMVM$seed", "continuation" to token, parse = ::radioPage)
}
