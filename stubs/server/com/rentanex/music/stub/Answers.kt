// Stand-in for the remote servers: the InnerTube answers (browse, search, next, suggestions,
// player) built from the catalog and the request, in the key order the real ones have.
package com.rentanex.music.stub

import com.rentanex.music.net.InnerTube
import org.json.JSONArray
import org.json.JSONObject

object Answers {
    private const val ARTIST = "MUSIC_PAGE_TYPE_ARTIST"
    private const val ALBUM = "MUSIC_PAGE_TYPE_ALBUM"
    private const val PLAYLIST = "MUSIC_PAGE_TYPE_PLAYLIST"
    private const val SEARCH_PAGE = 10
    /**
     * Playlist pages hold six rows here, while the real browse answer returns up to 100 playlist
     * items per page, so even a short catalog playlist splits into continuation pages.
     */
    private const val COLLECTION_PAGE = 6
    private const val RADIO_PAGE = 10
    private const val HOME_PAGES = 3

    // ---- JSON building blocks (insertion order is kept; a null value leaves the key out) ----

    private fun o(vararg kv: Pair<String, Any?>) = JSONObject().apply { for ((k, v) in kv) put(k, v) }
    private fun a(items: List<Any>) = JSONArray().apply { items.forEach { put(it) } }
    private fun a(vararg items: Any) = a(items.toList())
    private fun text(s: String) = o("runs" to a(o("text" to s)))
    private fun runs(items: List<JSONObject>) = o("runs" to a(items))
    private val dot get() = o("text" to " • ")

    private fun browse(id: String, pageType: String) = o("browseEndpoint" to o("browseId" to id,
        "browseEndpointContextSupportedConfigs" to o("browseEndpointContextMusicConfig" to o("pageType" to pageType))))
    private fun watch(t: Track, playlistId: String? = null) = o("watchEndpoint" to o("videoId" to t.id, "playlistId" to playlistId,
        "watchEndpointMusicSupportedConfigs" to o("watchEndpointMusicConfig" to o("musicVideoType" to "MUSIC_VIDEO_TYPE_ATV"))))
    private fun link(text: String, nav: JSONObject) = o("text" to text, "navigationEndpoint" to nav)
    private fun artistLink(ar: Artist) = link(ar.name, browse(ar.id, ARTIST))
    private fun albumLink(al: Album) = link(al.title, browse(al.id, ALBUM))
    private fun artistRuns(t: Track) = t.artists.flatMapIndexed { i, ar -> if (i == 0) listOf(artistLink(ar)) else listOf(o("text" to " & "), artistLink(ar)) }
    /**
     * Unlike a real count, the play figure is made up from the id's hash: the low 16 bits (0 to
     * 65535) taken modulo 900, plus 20, always give 20K to 919K plays, the same on every call.
     */
    private fun plays(t: Track) = "${(t.id.hashCode() and 0xffff) % 900 + 20}K plays"

    private fun cover(al: Album) = "https://lh3.googleusercontent.com/stub/${al.id}"
    private fun cover(p: Playlist) = "https://lh3.googleusercontent.com/stub/${p.id}"
    private fun picture(ar: Artist) = "https://yt3.ggpht.com/stub/${ar.id}"
    private fun thumbs(url: String) = o("thumbnails" to a(listOf(60, 120, 226).map { o("url" to "$url=w$it-h$it-l90-rj", "width" to it, "height" to it) }))
    private fun thumbnail(url: String) = o("musicThumbnailRenderer" to o("thumbnail" to thumbs(url), "thumbnailCrop" to "MUSIC_THUMBNAIL_CROP_UNSPECIFIED"))

    private fun nextData(token: String?) = token?.let { a(o("nextContinuationData" to o("continuation" to it))) }
    private fun continuationItem(token: String) = o("continuationItemRenderer" to o("trigger" to "CONTINUATION_TRIGGER_ON_ITEM_SHOWN",
        "continuationEndpoint" to o("continuationCommand" to o("token" to token, "request" to "CONTINUATION_REQUEST_TYPE_BROWSE"))))

    /** Page [page] (from 1) of [all] and the token of the next one, "<prefix>_P<n>", or null after the last. */
    private fun <T> paged(all: List<T>, page: Int, size: Int, prefix: String): Pair<List<T>, String?> =
        all.drop((page - 1) * size).take(size) to (if (page * size < all.size) "${prefix}_P${page + 1}" else null)

    /** The page number a token names; no token is the first page. */
    fun pageOf(token: String?): Int = token?.substringAfterLast("_P")?.toIntOrNull() ?: 1

    // ---- items ----

    private fun flex(textObj: JSONObject) = o("musicResponsiveListItemFlexColumnRenderer" to o("text" to textObj,
        "displayPriority" to "MUSIC_RESPONSIVE_LIST_ITEM_COLUMN_DISPLAY_PRIORITY_HIGH"))

    /** A song row: the title column links the video, each of [columns] is one further column. */
    private fun songRow(t: Track, columns: List<List<JSONObject>>, thumb: Boolean = true, playlistId: String? = null) =
        o("musicResponsiveListItemRenderer" to o(
            "flexColumns" to a(listOf(flex(runs(listOf(link(t.title, watch(t, playlistId)))))) + columns.map { flex(runs(it)) }),
            "thumbnail" to (if (thumb) thumbnail(cover(t.album)) else null),
            "playlistItemData" to o("videoId" to t.id),
            "fixedColumns" to a(o("musicResponsiveListItemFixedColumnRenderer" to o("text" to text(t.length)))),
        ))

    /** An album/artist/playlist row: no video id, a row-level browse link. */
    private fun browseRow(title: String, subtitle: String, thumbUrl: String, nav: JSONObject) =
        o("musicResponsiveListItemRenderer" to o("thumbnail" to thumbnail(thumbUrl),
            "flexColumns" to a(flex(text(title)), flex(text(subtitle))), "navigationEndpoint" to nav))

    private fun artistRow(ar: Artist) = browseRow(ar.name, "Artist • ${ar.audience} monthly audience", picture(ar), browse(ar.id, ARTIST))
    private fun albumRow(al: Album) = browseRow(al.title, "${al.type} • ${al.artist.name} • ${al.year}", cover(al), browse(al.id, ALBUM))
    private fun playlistRow(p: Playlist) =
        browseRow(p.title, "Playlist • ${p.author} • ${p.tracks.size} songs", cover(p), browse("VL${p.id}", PLAYLIST))

    private fun card(title: String, subtitle: JSONObject, thumbUrl: String, nav: JSONObject) = o("musicTwoRowItemRenderer" to o(
        "thumbnailRenderer" to thumbnail(thumbUrl), "aspectRatio" to "MUSIC_TWO_ROW_ITEM_THUMBNAIL_ASPECT_RATIO_SQUARE",
        "title" to runs(listOf(link(title, nav))), "subtitle" to subtitle, "navigationEndpoint" to nav))

    private fun albumCard(al: Album) = card(al.title,
        runs(listOf(o("text" to al.type), dot, artistLink(al.artist), dot, o("text" to "${al.year}"))), cover(al), browse(al.id, ALBUM))
    private fun artistCard(ar: Artist) = card(ar.name, text("${ar.audience} monthly audience"), picture(ar), browse(ar.id, ARTIST))
    private fun playlistCard(p: Playlist) = card(p.title, text("Playlist • ${p.author}"), cover(p), browse("VL${p.id}", PLAYLIST))
    private fun songCard(t: Track) = card(t.title, runs(artistRuns(t) + dot + albumLink(t.album)), cover(t.album), watch(t))

    // ---- shelves and page frames ----

    private fun carousel(title: String, items: List<JSONObject>) = o("musicCarouselShelfRenderer" to o(
        "header" to o("musicCarouselShelfBasicHeaderRenderer" to o("title" to text(title))), "contents" to a(items)))
    private fun shelf(title: String, items: List<JSONObject>, token: String?) =
        o("musicShelfRenderer" to o("title" to text(title), "contents" to a(items), "continuations" to nextData(token)))
    private fun grid(title: String, items: List<JSONObject>) =
        o("gridRenderer" to o("items" to a(items), "header" to o("gridHeaderRenderer" to o("title" to text(title)))))
    private fun sectionList(shelves: List<JSONObject>, token: String? = null) =
        o("sectionListRenderer" to o("contents" to a(shelves), "continuations" to nextData(token)))
    private fun singleColumn(content: JSONObject) =
        o("singleColumnBrowseResultsRenderer" to o("tabs" to a(o("tabRenderer" to o("content" to content)))))
    private fun header(vararg kv: Pair<String, Any?>) = o("musicResponsiveHeaderRenderer" to o(*kv))
    private fun twoColumn(header: JSONObject, shelf: JSONObject) = o("contents" to o("twoColumnBrowseResultsRenderer" to o(
        "tabs" to a(o("tabRenderer" to o("content" to sectionList(listOf(header))))), "secondaryContents" to sectionList(listOf(shelf)))))
    private fun minutes(tracks: List<Track>) = "${tracks.size} songs • ${(tracks.sumOf { it.seconds } + 59) / 60} minutes"

    // ---- browse ----

    /** FEmusic_home, page 1 to 3: the first as a browse page, the others as continuation answers. */
    fun home(page: Int): JSONObject {
        // The real home feed is tailored to the listener; here every call builds the same three
        // pages from the catalog alone, and only the page number changes the result.
        val picks = Catalog.tracks.distinctBy { it.artist }
        val newest = Catalog.albums.maxOf { it.year }
        val shelves = when (page) {
            1 -> listOf(
                carousel("Quick picks", picks.map { songRow(it, listOf(artistRuns(it) + dot + albumLink(it.album))) }),
                carousel("Albums for you", Catalog.albums.map(::albumCard)),
            )
            2 -> listOf(
                carousel("Featured playlists", Catalog.playlists.map(::playlistCard)),
                carousel("New songs", Catalog.tracks.filter { it.album.year == newest }.map(::songCard)),
            )
            else -> listOf(
                carousel("Artists you might like", Catalog.artists.map(::artistCard)),
                carousel("More quick picks", (Catalog.tracks - picks.toSet()).take(12).map { songRow(it, listOf(artistRuns(it), listOf(albumLink(it.album)))) }),
            )
        }
        val token = if (page < HOME_PAGES) "HOME_P${page + 1}" else null
        return if (page == 1) o("contents" to singleColumn(sectionList(shelves, token)))
        else o("continuationContents" to o("sectionListContinuation" to o("contents" to a(shelves), "continuations" to nextData(token))))
    }

    fun newReleases(): JSONObject {
        val (albums, singles) = Catalog.albums.sortedByDescending { it.year }.partition { it.type == "Album" }
        return o("contents" to singleColumn(sectionList(listOf(
            grid("New albums", albums.map(::albumCard)),
            carousel("New singles & EPs", singles.map(::albumCard)),
        ))))
    }

    fun album(al: Album): JSONObject {
        val tracks = Catalog.tracksOf(al)
        return twoColumn(
            header("title" to text(al.title), "straplineTextOne" to runs(listOf(artistLink(al.artist))),
                "subtitle" to text("${al.type} • ${al.year}"), "secondSubtitle" to text(minutes(tracks)), "thumbnail" to thumbnail(cover(al))),
            // Album rows carry no thumbnail, and an artist column only for a featured artist.
            o("musicShelfRenderer" to o("contents" to a(tracks.map { t ->
                songRow(t, listOf(if (t.feat != null) artistRuns(t) else emptyList(), listOf(o("text" to plays(t)))), thumb = false)
            }))),
        )
    }

    private fun playlistRows(p: Playlist, page: Int): List<JSONObject> {
        val (tracks, token) = paged(p.tracks, page, COLLECTION_PAGE, "C")
        return tracks.map { songRow(it, listOf(artistRuns(it), listOf(albumLink(it.album))), playlistId = p.id) } +
            listOfNotNull(token?.let(::continuationItem))
    }

    /** A playlist's first page; its last row is the continuation item when more follow. */
    fun playlist(p: Playlist): JSONObject = twoColumn(
        header("title" to text(p.title), "straplineTextOne" to text(p.author), "subtitle" to text("Playlist"),
            "secondSubtitle" to text(minutes(p.tracks)),
            "description" to o("musicDescriptionShelfRenderer" to o("description" to text(p.description))), "thumbnail" to thumbnail(cover(p))),
        o("musicPlaylistShelfRenderer" to o("playlistId" to p.id, "contents" to a(playlistRows(p, 1)))),
    )

    /** The continuation answer of a playlist: only the next rows and their continuation item. */
    fun playlistMore(p: Playlist, page: Int) = o("onResponseReceivedActions" to a(o("appendContinuationItemsAction" to o(
        "continuationItems" to a(playlistRows(p, page)), "targetId" to "browse-feedVL${p.id}"))))

    fun artist(ar: Artist): JSONObject {
        val (albums, singles) = Catalog.albumsOf(ar).partition { it.type == "Album" }
        val fans = Catalog.artists.filter { it != ar && it.tags.any { t -> t in ar.tags } }
        val shelves = listOf(
            shelf("Top songs", Catalog.tracksBy(ar).map { songRow(it, listOf(artistRuns(it), listOf(o("text" to plays(it))), listOf(albumLink(it.album)))) }, null),
            carousel("Albums", albums.map(::albumCard)),
            carousel("Singles & EPs", singles.map(::albumCard)),
            carousel("Fans might also like", fans.map(::artistCard)),
        ).filter { it.getJSONObject(it.keys().next()).getJSONArray("contents").length() > 0 }
        return o("header" to o("musicImmersiveHeaderRenderer" to o("title" to text(ar.name), "thumbnail" to thumbnail(picture(ar)),
            "monthlyListenerCount" to text("${ar.audience} monthly audience"))),
            "contents" to singleColumn(sectionList(shelves)))
    }

    // ---- search ----

    /** Search page [page] for [query] with filter [params] (one of InnerTube's filters, else every kind). */
    fun search(query: String, params: String, page: Int): JSONObject {
        val rows = when (params) {
            InnerTube.SONGS_FILTER -> songs(query) { listOf(artistRuns(it) + dot + albumLink(it.album) + dot + o("text" to it.length)) }
            InnerTube.ARTISTS_FILTER -> Catalog.artists.filter { Catalog.matches(query, it) }.map(::artistRow)
            InnerTube.PLAYLISTS_FILTER -> Catalog.playlists.filter { Catalog.matches(query, it) }.map(::playlistRow)
            else -> Catalog.artists.filter { Catalog.matches(query, it) }.map(::artistRow) +
                songs(query) { listOf(listOf(o("text" to "Song"), dot) + artistRuns(it) + dot + albumLink(it.album) + dot + o("text" to it.length)) } +
                Catalog.albums.filter { Catalog.matches(query, it) }.map(::albumRow) +
                Catalog.playlists.filter { Catalog.matches(query, it) }.map(::playlistRow)
        }
        val (items, token) = paged(rows, page, SEARCH_PAGE, "S")
        if (page > 1) return o("continuationContents" to o("musicShelfContinuation" to o("contents" to a(items), "continuations" to nextData(token))))
        val content = if (items.isEmpty()) o("itemSectionRenderer" to o("contents" to a(o("messageRenderer" to o("text" to text("No results found"))))))
        else shelf("Results", items, token)
        return o("contents" to o("tabbedSearchResultsRenderer" to o("tabs" to a(o("tabRenderer" to o("selected" to true,
            "content" to sectionList(listOf(content))))))))
    }

    private fun songs(query: String, columns: (Track) -> List<List<JSONObject>>) =
        Catalog.tracks.filter { Catalog.matches(query, it) }.map { songRow(it, columns(it)) }

    /** Titles, artists and albums starting with [input], lower-cased, the typed part bold. */
    fun suggestions(input: String): JSONObject {
        val typed = input.trim().lowercase()
        val names = (Catalog.tracks.map { it.title } + Catalog.artists.map { it.name } + Catalog.albums.map { it.title })
            .map { it.lowercase() }.distinct().filter { typed.isNotEmpty() && it.startsWith(typed) }.take(7)
        return o("contents" to a(o("searchSuggestionsSectionRenderer" to o("contents" to a(names.map { s ->
            o("searchSuggestionRenderer" to o("suggestion" to runs(listOf(o("text" to s.take(typed.length), "bold" to true), o("text" to s.drop(typed.length)))),
                "navigationEndpoint" to o("searchEndpoint" to o("query" to s))))
        })))))
    }

    // ---- next (radio) ----

    private fun panel(t: Track, playlistId: String) = o("playlistPanelVideoRenderer" to o(
        "videoId" to t.id,
        "title" to text(t.title),
        "longBylineText" to runs(artistRuns(t) + dot + albumLink(t.album) + dot + o("text" to "${t.album.year}")),
        "thumbnail" to thumbs(cover(t.album)),
        "lengthText" to text(t.length),
        "selected" to false,
        "navigationEndpoint" to watch(t, playlistId),
        "shortBylineText" to text(t.artist.name),
    ))

    /** Page [page] of the radio of [seed]: related songs, never the seed. */
    fun radio(seed: Track, page: Int): JSONObject {
        val playlistId = "RDAMVM${seed.id}"
        val (tracks, token) = paged(Catalog.related(seed), page, RADIO_PAGE, "R")
        val panels = tracks.map { panel(it, playlistId) }
        val cont = token?.let { a(o("nextRadioContinuationData" to o("continuation" to it))) }
        if (page > 1) return o("continuationContents" to o("playlistPanelContinuation" to o("contents" to a(panels), "continuations" to cont)))
        return o("contents" to o("singleColumnMusicWatchNextResultsRenderer" to o("tabbedRenderer" to o("watchNextTabbedResultsRenderer" to o(
            "tabs" to a(o("tabRenderer" to o("title" to "Up next", "content" to o("musicQueueRenderer" to o("content" to o("playlistPanelRenderer" to o(
                "title" to "Mix – ${seed.title}", "playlistId" to playlistId, "contents" to a(panels), "continuations" to cont))))))))))))
    }

    // ---- player ----

    /** Stream formats of [id] (one video, five audio) whose URLs point at [base]/stream, valid for six hours. */
    fun player(id: String, base: String): JSONObject {
        val t = Catalog.track(id) ?: return o("playabilityStatus" to o("status" to "ERROR", "reason" to "Video unavailable"))
        val expire = System.currentTimeMillis() / 1000 + 6 * 3600
        val size = Media.toneSize(t)
        fun format(itag: Int, mime: String, bitrate: Int) = o("itag" to itag, "mimeType" to mime,
            "url" to "$base/stream/${t.id}?itag=$itag&expire=$expire", "bitrate" to bitrate, "contentLength" to "$size",
            "approxDurationMs" to "${t.seconds * 1000}")
        return o("playabilityStatus" to o("status" to "OK"),
            "streamingData" to o("expiresInSeconds" to "21540", "adaptiveFormats" to a(
                format(137, "video/mp4; codecs=\"avc1.640028\"", 4_300_000),
                format(139, "audio/mp4; codecs=\"mp4a.40.5\"", 48_000),
                format(140, "audio/mp4; codecs=\"mp4a.40.2\"", 130_000),
                format(249, "audio/webm; codecs=\"opus\"", 56_000),
                format(250, "audio/webm; codecs=\"opus\"", 72_000),
                format(251, "audio/webm; codecs=\"opus\"", 140_000),
            )),
            "videoDetails" to o("videoId" to t.id, "title" to t.title, "lengthSeconds" to "${t.seconds}", "author" to t.artist.name))
    }
}
