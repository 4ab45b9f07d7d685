/*
 * Parses InnerTube JSON responses into typed music items, shelves, collection and artist pages,
 * queue songs, suggestions and continuation tokens. Everything rests on a generic walker, dfs,
 * that calls a callback for each nested object and lets it decide whether to descend; findFirst,
 * findArray and findString build key lookups on top of it or on their own recursion. Row renderers
 * go through responsiveItem or twoRowItem, which pull ids, titles and thumbnails and hand subtitle
 * runs to parseByline for artists, album and duration. Public functions differ mainly in which
 * keys stop the walk and how results are deduplicated.
 */
package com.rentanex.music.net

import org.json.JSONArray
import org.json.JSONObject

/**
 * InnerTube response parser. Renderers are matched by key anywhere in the
 * JSON tree rather than by a fixed path.
 */
object YtParser {

    // ---- generic tree search ----

    private fun dfs(node: Any?, onObject: (String?, JSONObject) -> Boolean) {
        // Pre-order walk: the callback gets each object's key (null for array elements) and
        // returns true to descend into it; arrays are always descended without a callback, and the
        // root itself is never passed to the callback.
        when (node) {
            is JSONObject -> {
                val keys = node.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    when (val v = node.opt(k)) {
                        is JSONObject -> { if (onObject(k, v)) dfs(v, onObject) }
                        is JSONArray -> dfs(v, onObject)
                    }
                }
            }
            is JSONArray -> for (i in 0 until node.length()) {
                when (val v = node.opt(i)) {
                    is JSONObject -> { if (onObject(null, v)) dfs(v, onObject) }
                    is JSONArray -> dfs(v, onObject)
                }
            }
        }
    }

    private fun findFirst(root: Any?, key: String): JSONObject? {
        var found: JSONObject? = null
        // Once a match is stored, every later callback returns false, so nothing further is
        // entered, although sibling keys are still iterated; the matched object is not searched
        // for nested copies of the key.
        dfs(root) { k, v -> if (found != null) return@dfs false; if (k == key) { found = v; return@dfs false }; true }
        return found
    }

    private fun findArray(root: Any?, key: String): JSONArray? {
        when (root) {
            is JSONObject -> {
                // The direct key on this object is checked before any child, so a match one level
                // down beats a deeper one found through an earlier child.
                root.optJSONArray(key)?.let { return it }
                val keys = root.keys()
                while (keys.hasNext()) {
                    val c = root.opt(keys.next())
                    if (c is JSONObject || c is JSONArray) findArray(c, key)?.let { return it }
                }
            }
            is JSONArray -> for (i in 0 until root.length()) {
                val c = root.opt(i)
                if (c is JSONObject || c is JSONArray) findArray(c, key)?.let { return it }
            }
        }
        return null
    }

    private fun findString(root: Any?, key: String): String? {
        when (root) {
            is JSONObject -> {
                val v = root.opt(key)
                // Non-string or empty values are skipped, and the search continues into children
                // for a non-empty match.
                if (v is String && v.isNotEmpty()) return v
                val keys = root.keys()
                while (keys.hasNext()) {
                    val c = root.opt(keys.next())
                    if (c is JSONObject || c is JSONArray) findString(c, key)?.let { return it }
                }
            }
            is JSONArray -> for (i in 0 until root.length()) {
                val c = root.opt(i)
                if (c is JSONObject || c is JSONArray) findString(c, key)?.let { return it }
            }
        }
        return null
    }

    // ---- text & link helpers ----

    private fun JSONArray.objects(): List<JSONObject> =
        (0 until length()).mapNotNull { optJSONObject(it) }

    private fun text(obj: JSONObject?): String {
        if (obj == null) return ""
        val runs = obj.optJSONArray("runs")
        // Runs are concatenated with no separator, so a byline like "A", " • ", "B" becomes "A •
        // B"; a null object or one with neither field yields "".
        if (runs != null) return runs.objects().joinToString("") { it.optString("text") }
        return obj.optString("simpleText")
    }

    private fun runs(obj: JSONObject?): List<JSONObject> =
        obj?.optJSONArray("runs")?.objects() ?: emptyList()

    private fun thumbnailUrl(node: Any?): String? {
        val arr = findArray(node, "thumbnails") ?: return null
        val list = arr.objects()
        // The widest entry wins; lastOrNull only matters when the list is empty, and then also
        // yields null, so an empty thumbnails array returns null.
        val best = list.maxByOrNull { it.optInt("width", 0) } ?: list.lastOrNull() ?: return null
        val url = best.optString("url")
        if (url.isEmpty()) return null
        // Protocol-relative URLs starting with "//" get an "https:" prefix.
        return if (url.startsWith("//")) "https:$url" else url
    }

    // ---- byline parsing ----

    private class Byline(
        val artists: List<ArtistRef>,
        val album: String?,
        val albumId: String?,
        val durationSec: Int?,
    )

    // Words that label a subtitle's kind rather than naming an artist; never
    // taken as the artist.
    private val typeLabels = setOf(
        "song", "songs", "video", "videos", "album", "single", "ep", "artist",
        "playlist", "episode", "podcast", "brano", "brani", "singolo", "artista",
        "episodio",
    )

    private fun parseByline(runList: List<JSONObject>): Byline {
        // Split into bullet-delimited segments.
        val segments = mutableListOf<MutableList<JSONObject>>(mutableListOf())
        for (r in runList) {
            // A run whose trimmed text is exactly "•" starts a new segment and is not kept, so
            // runs [X, " • ", Y] give segments [X] and [Y].
            if (r.optString("text").trim() == "•") segments.add(mutableListOf())
            else segments.last().add(r)
        }
        val artists = mutableListOf<ArtistRef>()
        var album: String? = null
        var albumId: String? = null
        var duration: Int? = null
        // Plain-text segments without links, in order — fallback artist candidates.
        val linklessSegments = mutableListOf<String>()
        for (seg in segments) {
            var hasLink = false
            for (r in seg) {
                val nav = r.optJSONObject("navigationEndpoint")
                val be = nav?.optJSONObject("browseEndpoint")
                val id = be?.optString("browseId").orEmpty()
                val pt = pageType(be)
                val t = r.optString("text")
                // A run counts as an artist by page type or by a browseId starting with "UC"; an
                // empty id is stored as null.
                if (pt == "MUSIC_PAGE_TYPE_ARTIST" || pt == "MUSIC_PAGE_TYPE_USER_CHANNEL" || id.startsWith("UC")) {
                    hasLink = true
                    artists.add(ArtistRef(t, id.ifEmpty { null }))
                } else if (pt == "MUSIC_PAGE_TYPE_ALBUM" || id.startsWith("MPRE")) {
                    hasLink = true
                    album = t
                    // Album links overwrite earlier ones, so the last album run in the byline
                    // wins.
                    albumId = id
                }
            }
            val segText = seg.joinToString("") { it.optString("text") }.trim()
            // Segments holding any link, and blank ones, are never considered for duration or
            // fallback artist.
            if (hasLink || segText.isEmpty()) continue
            val d = parseDuration(segText)
            // A later duration-like segment replaces an earlier one; every other plain segment
            // keeps its order as a fallback candidate.
            if (d != null) duration = d else linklessSegments.add(segText)
        }
        // Without linked artists, the first plain segment that is neither a type
        // label nor contains a digit is taken as the artist name.
        return Byline(
            when {
                // Example fallback: plain segments ["Song", "Some Name", "1.2M plays"] give "Some
                // Name", since "song" is a type label and the third has digits.
                artists.isNotEmpty() -> artists
                else -> linklessSegments.firstOrNull { segText ->
                    segText.lowercase() !in typeLabels && segText.none(Char::isDigit)
                }?.let { listOf(ArtistRef(it, null)) } ?: emptyList()
            },
            album, albumId, duration,
        )
    }

    private fun pageType(endpoint: JSONObject?): String? =
        endpoint?.optJSONObject("browseEndpointContextSupportedConfigs")
            ?.optJSONObject("browseEndpointContextMusicConfig")
            ?.optString("pageType")?.takeIf { it.isNotEmpty() }

    /** Map a browse endpoint to the typed item it represents. */
    private fun browseItem(browseId: String, pageType: String?, title: String, subtitle: String, thumb: String?): MusicItem? = when {
        // Order matters: an id matching several rules takes the album case first, then artist,
        // then playlist.
        pageType == "MUSIC_PAGE_TYPE_ALBUM" || browseId.startsWith("MPRE") ->
            AlbumItem(browseId, title, subtitle, thumb)
        pageType == "MUSIC_PAGE_TYPE_ARTIST" || pageType == "MUSIC_PAGE_TYPE_USER_CHANNEL" || browseId.startsWith("UC") ->
            ArtistItem(browseId, title, subtitle, thumb)
        // Playlist ids are normalised to carry a "VL" prefix, e.g. "PLabc" becomes "VLPLabc" while
        // "VLabc" stays as is.
        pageType == "MUSIC_PAGE_TYPE_PLAYLIST" || browseId.startsWith("VL") || browseId.startsWith("RDCLAK") ||
            browseId.startsWith("PL") || browseId.startsWith("OLAK") ->
            PlaylistItem(if (browseId.startsWith("VL")) browseId else "VL$browseId", title, subtitle, thumb)
        else -> null
    }

    // ---- item renderers ----

    // Any musicVideoType other than MUSIC_VIDEO_TYPE_ATV marks a video.
    private fun isVideoType(node: JSONObject?): Boolean =
        findString(node, "musicVideoType")?.let { it != "MUSIC_VIDEO_TYPE_ATV" } == true

    private fun responsiveItem(
        r: JSONObject,
        fallbackThumb: String? = null,
        fallbackArtists: List<ArtistRef> = emptyList(),
        albumName: String? = null,
        albumId: String? = null,
    ): MusicItem? {
        // Columns without the expected renderer or text are dropped, so index 0 is the first
        // usable column, taken as the title.
        val cols = r.optJSONArray("flexColumns")?.objects()
            ?.mapNotNull { it.optJSONObject("musicResponsiveListItemFlexColumnRenderer")?.optJSONObject("text") }
            .orEmpty()
        val title = text(cols.getOrNull(0)).trim()
        if (title.isEmpty()) return null
        val thumb = thumbnailUrl(r.optJSONObject("thumbnail")) ?: fallbackThumb

        val nav = r.optJSONObject("navigationEndpoint")
        val be = nav?.optJSONObject("browseEndpoint")
        // Video id sources in priority order: playlistItemData, a watchEndpoint inside the title
        // column, then the overlay, which is only consulted when the row has no browse endpoint.
        val videoId = r.optJSONObject("playlistItemData")?.optString("videoId").orEmpty().ifEmpty { null }
            ?: cols.getOrNull(0)?.let { findFirst(it, "watchEndpoint") }?.optString("videoId")?.takeIf { it.isNotEmpty() }
            ?: if (be == null) findFirst(r.optJSONObject("overlay"), "watchEndpoint")?.optString("videoId")?.takeIf { it.isNotEmpty() } else null

        if (videoId == null) {
            // No playable id → treat as a browse item (album/artist/playlist row).
            if (be != null) {
                val targetId = be.optString("browseId")
                if (targetId.isNotEmpty()) {
                    // For browse rows the subtitle is the plain text of the remaining columns
                    // joined by " • ".
                    val sub = cols.drop(1).joinToString(" • ") { text(it) }.trim()
                    return browseItem(targetId, pageType(be), title, sub, thumb)
                }
            }
            return null
        }

        // A synthetic " • " run is appended after each column so parseByline treats column
        // boundaries as segment breaks.
        val sub = cols.drop(1).flatMap { runs(it) + JSONObject().put("text", " • ") }
        val by = parseByline(sub)
        var duration: Int? = null
        // Duration from the first fixed column takes priority over any duration found in the
        // byline.
        r.optJSONArray("fixedColumns")?.optJSONObject(0)
            ?.optJSONObject("musicResponsiveListItemFixedColumnRenderer")
            ?.optJSONObject("text")?.let { duration = parseDuration(text(it)) }

        // The fallbacks fill in only what the byline lacks, letting album pages supply cover,
        // artists and album name for rows that omit them.
        return Song(
            id = videoId,
            title = title,
            artists = by.artists.ifEmpty { fallbackArtists },
            album = by.album ?: albumName,
            albumId = by.albumId ?: albumId,
            thumbnail = thumb,
            durationSec = duration ?: by.durationSec,
            isVideo = isVideoType(r),
        )
    }

    private fun twoRowItem(r: JSONObject): MusicItem? {
        val title = text(r.optJSONObject("title")).trim()
        if (title.isEmpty()) return null
        val subtitle = r.optJSONObject("subtitle")
        val sub = text(subtitle).trim()
        val thumb = thumbnailUrl(r.optJSONObject("thumbnailRenderer"))
        val nav = r.optJSONObject("navigationEndpoint")
        // A watch endpoint makes the card a song; otherwise it must carry a browse endpoint with a
        // non-empty browseId, or it is dropped.
        val watchId = nav?.optJSONObject("watchEndpoint")?.optString("videoId")?.takeIf { it.isNotEmpty() }
        if (watchId != null) {
            val by = parseByline(runs(subtitle))
            return Song(watchId, title, by.artists, by.album, by.albumId, thumb, by.durationSec, isVideoType(nav))
        }
        val be = nav?.optJSONObject("browseEndpoint") ?: return null
        val targetId = be.optString("browseId")
        if (targetId.isEmpty()) return null
        return browseItem(targetId, pageType(be), title, sub, thumb)
    }

    // ---- public parse surface ----

    /** Any page → its shelves (title + items). */
    fun sections(json: JSONObject): List<Section> {
        // Only objects under a shelf key are handled; returning false afterwards stops the walk
        // from entering the shelf, so nested shelves are never emitted separately.
        val out = mutableListOf<Section>()
        dfs(json) { k, v ->
            if (k == null || k !in SHELF_KEYS) return@dfs true
            val header = v.optJSONObject("header")
            // The body title is used only when the header has no "title" object at all; a header
            // title with empty text still wins.
            val rawTitle = if (header != null) findFirst(header, "title")?.let { text(it) } ?: text(v.optJSONObject("title"))
                           else text(v.optJSONObject("title"))
            val title = rawTitle.trim()
            val contents = v.optJSONArray("contents") ?: v.optJSONArray("items")
            val items = mutableListOf<MusicItem>()
            var responsive = 0
            contents?.objects()?.forEach { e ->
                e.optJSONObject("musicTwoRowItemRenderer")?.let { twoRowItem(it) }?.let { items.add(it) }
                e.optJSONObject("musicResponsiveListItemRenderer")?.let { responsiveItem(it) }?.let { items.add(it); responsive++ }
            }
            if (items.isNotEmpty()) {
                // Items are deduplicated by id, first occurrence kept; the flag is true when
                // responsive rows are a strict majority, e.g. 3 of 5 gives 6 > 5, but 2 of 4 does
                // not.
                out.add(Section(title, items.distinctBy { it.id }, responsive * 2 > items.size))
            }
            false
        }
        return out
    }

    /** Continuation token carried by a section/shelf list. */
    fun sectionListContinuation(json: JSONObject): String? {
        // A continuation wrapper is preferred over the section list itself.
        val sec = findFirst(json, "sectionListContinuation") ?: findFirst(json, "sectionListRenderer") ?: return null
        sec.optJSONArray("continuations")?.optJSONObject(0)
            ?.optJSONObject("nextContinuationData")?.let {
                // Older responses carry the token in continuations[0].nextContinuationData.
                val c = it.optString("continuation"); if (c.isNotEmpty()) return c
            }
        val contents = sec.optJSONArray("contents")
        // Newer responses put a continuationItemRenderer as the last contents entry; on an empty
        // array index -1 yields null.
        contents?.optJSONObject(contents.length() - 1)?.optJSONObject("continuationItemRenderer")
            ?.let { findString(it, "token")?.let { t -> return t } }
        return null
    }

    /** Continuation from anywhere on a page. */
    fun anyContinuation(json: JSONObject): String? {
        var found: String? = null
        dfs(json) { k, v ->
            if (found != null) return@dfs false
            when (k) {
                "nextContinuationData" -> { found = v.optString("continuation").takeIf { it.isNotEmpty() }; false }
                "continuationCommand" -> { found = v.optString("token").takeIf { it.isNotEmpty() }; false }
                else -> true
            }
        }
        return found
    }

    /** Flat list items from anywhere in the tree. */
    fun listItems(json: JSONObject): List<MusicItem> {
        val out = mutableListOf<MusicItem>()
        dfs(json) { k, v ->
            when (k) {
                "musicResponsiveListItemRenderer" -> { responsiveItem(v)?.let { out.add(it) }; return@dfs false }
                "musicTwoRowItemRenderer" -> { twoRowItem(v)?.let { out.add(it) }; return@dfs false }
            }
            true
        }
        return out.distinctBy { it.id }
    }

    /** Search suggestion strings. */
    fun suggestions(json: JSONObject): List<String> {
        val out = mutableListOf<String>()
        dfs(json) { k, v ->
            if (k == "searchSuggestionRenderer" || k == "historySuggestionRenderer") {
                val s = text(v.optJSONObject("suggestion")).trim()
                if (s.isNotEmpty()) out.add(s)
                false
            } else true
        }
        // distinct keeps first occurrence, so order follows the tree.
        return out.distinct()
    }

    // Header renderers that carry a page's title, subtitle and thumbnail.
    private val HEADER_KEYS = listOf(
        "musicResponsiveHeaderRenderer", "musicDetailHeaderRenderer",
        "musicImmersiveHeaderRenderer", "musicVisualHeaderRenderer",
    )

    /**
     * Precedence is by position in HEADER_KEYS, not by position in the tree.
     */
    private fun header(json: JSONObject): JSONObject? =
        HEADER_KEYS.firstNotNullOfOrNull { findFirst(json, it) }

    /** Album or playlist page: metadata from the header renderer, tracks from the whole tree. */
    fun collection(json: JSONObject, isAlbum: Boolean): CollectionPage {
        val hdr = header(json)
        val title = text(hdr?.optJSONObject("title")).trim()

        // Album byline: strapline runs may hold UC artist links; else fall back to the strapline text.
        val strapRuns = runs(hdr?.optJSONObject("straplineTextOne"))
        val strapText = text(hdr?.optJSONObject("straplineTextOne")).trim()
        val subRaw = listOf(strapText, text(hdr?.optJSONObject("subtitle")).trim(), text(hdr?.optJSONObject("secondSubtitle")).trim())
        // Strapline, subtitle and second subtitle are joined with " • ", skipping empty ones.
        val subtitle = subRaw.filter { it.isNotEmpty() }.joinToString(" • ")

        val description = hdr?.optJSONObject("description")
            ?.optJSONObject("musicDescriptionShelfRenderer")
            ?.optJSONObject("description")?.let { text(it) }
            ?: text(hdr?.optJSONObject("description"))
        val descTrimmed = description.trim()
        val descText = if (descTrimmed.isNotEmpty()) descTrimmed else null

        // Without a thumbnail child, the whole header is searched for a thumbnails array.
        val coverUrl = thumbnailUrl(hdr?.optJSONObject("thumbnail") ?: hdr)

        val headerArtists = mutableListOf<ArtistRef>()
        strapRuns.forEach { r ->
            val be = r.optJSONObject("navigationEndpoint")?.optJSONObject("browseEndpoint")
            val id = be?.optString("browseId").orEmpty()
            if (id.startsWith("UC")) headerArtists.add(ArtistRef(r.optString("text"), id))
        }
        // Albums without linked artists fall back to the strapline text as a single unlinked
        // artist.
        if (headerArtists.isEmpty() && isAlbum && strapText.isNotEmpty()) headerArtists.add(ArtistRef(strapText, null))

        fun fromRenderer(r: JSONObject): Song? = if (isAlbum)
            // Browse rows come back from responsiveItem as non-Song items and are dropped by the
            // cast; only album pages pass cover, artists and title as fallbacks, with no album id.
            responsiveItem(r, coverUrl, headerArtists, title.ifEmpty { null }, null) as? Song
        else responsiveItem(r) as? Song

        // Walk the whole tree for track rows, skipping anything beneath a header renderer.
        val songs = mutableListOf<Song>()
        dfs(json) { k, v ->
            if (k == "musicResponsiveListItemRenderer") {
                fromRenderer(v)?.let { songs.add(it) }
                return@dfs false
            }
            // Header renderers are not entered, so rows inside a header are not counted as tracks.
            if (k != null && k in HEADER_KEYS) return@dfs false
            true
        }
        // Tracks are deduplicated by id, and the continuation is searched across the whole page.
        return CollectionPage(title, subtitle, descText, coverUrl, songs.distinctBy { it.id }, anyContinuation(json), isAlbum)
    }

    /** Artist page. Uses the header renderer for identity, then the section engine. */
    fun artist(json: JSONObject): ArtistPage {
        val hdr = header(json)
        val name = text(hdr?.optJSONObject("title")).trim()
        // The foreground thumbnail takes priority over the plain thumbnail.
        var pic = thumbnailUrl(hdr?.optJSONObject("foregroundThumbnail"))
        if (pic == null) pic = thumbnailUrl(hdr?.optJSONObject("thumbnail"))
        val monthly = text(hdr?.optJSONObject("monthlyListenerCount")).ifBlank { null }
        // Monthly listener text is used when non-blank, otherwise the subtitle; an empty result
        // becomes null.
        val subscribers = (monthly ?: text(hdr?.optJSONObject("subtitle"))).trim()
        return ArtistPage(name, subscribers.ifEmpty { null }, pic, sections(json))
    }

    // ---- player queue / radio ----

    private fun panelSong(p: JSONObject): Song? {
        // The id comes from videoId or from the watch endpoint; without either, or without a
        // title, no song is produced.
        val id = p.optString("videoId").takeIf { it.isNotEmpty() }
            ?: p.optJSONObject("navigationEndpoint")?.optJSONObject("watchEndpoint")?.optString("videoId")?.takeIf { it.isNotEmpty() }
            ?: return null
        val title = text(p.optJSONObject("title")).trim()
        if (title.isEmpty()) return null
        // The long byline is preferred when present, and lengthText takes priority over any byline
        // duration.
        val by = parseByline(runs(p.optJSONObject("longBylineText") ?: p.optJSONObject("shortBylineText")))
        val lenText = text(p.optJSONObject("lengthText"))
        return Song(id, title, by.artists, by.album, by.albumId, thumbnailUrl(p.optJSONObject("thumbnail")),
            parseDuration(lenText) ?: by.durationSec, isVideoType(p))
    }

    /**
     * Queue / radio panel → its songs, taken from the primary renderer of each
     * `playlistPanelVideoWrapperRenderer` and from plain
     * `playlistPanelVideoRenderer` entries, deduplicated by id.
     */
    fun queueSongs(json: JSONObject): List<Song> {
        val out = mutableListOf<Song>()
        dfs(json) { k, v ->
            when (k) {
                "playlistPanelVideoWrapperRenderer" -> {
                    // Only the primary renderer of a wrapper is read; returning false keeps any
                    // other renderer inside the wrapper from being collected.
                    v.optJSONObject("primaryRenderer")?.optJSONObject("playlistPanelVideoRenderer")
                        ?.let { panelSong(it) }?.let { out.add(it) }
                    false
                }
                "playlistPanelVideoRenderer" -> { panelSong(v)?.let { out.add(it) }; false }
                else -> true
            }
        }
        // Duplicates across wrappers and plain entries are removed by id, keeping the first.
        return out.distinctBy { it.id }
    }

    /** Continuation token for the next page of a radio queue. */
    fun radioContinuation(json: JSONObject): String? =
        findFirst(json, "nextRadioContinuationData")?.optString("continuation")?.takeIf { it.isNotEmpty() }
            ?: findFirst(json, "nextContinuationData")?.optString("continuation")?.takeIf { it.isNotEmpty() }

    /**
     * Keys whose objects sections treats as shelves.
     */
    private val SHELF_KEYS = setOf(
        "musicCarouselShelfRenderer", "musicImmersiveCarouselShelfRenderer",
        "musicShelfRenderer", "gridRenderer", "musicPlaylistShelfRenderer",
    )
}
