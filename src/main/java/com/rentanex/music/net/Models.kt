/*
 * Defines the values that InnerTube parsing and the UI pass around: a sealed MusicItem with a song
 * and three card kinds, plus page, section and lyric containers. Song alone has a JSON form, and
 * toJson writes the keys that fromJson reads back.
 */
package com.rentanex.music.net

import org.json.JSONArray
import org.json.JSONObject

/** Anything a shelf, search result or page can list. */
sealed interface MusicItem { val id: String }

/**
 * id defaults to null; toJson then drops the key, and fromJson reads it back as null.
 */
data class ArtistRef(val name: String, val id: String? = null)

data class Song(
    override val id: String,
    val title: String,
    val artists: List<ArtistRef>,
    val album: String? = null,
    val albumId: String? = null,
    val thumbnail: String? = null,
    val durationSec: Int? = null,
    val isVideo: Boolean = false,
) : MusicItem {
    /**
     * Names are joined with a comma and a space, so artists A and B give "A, B" and no artists
     * give an empty string.
     */
    val artistText: String get() = artists.joinToString(", ") { it.name }

    /** Storage form of library.json and of download request data; null fields are left out. */
    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("title", title)
        .put("artists", JSONArray().apply { artists.forEach { put(JSONObject().put("name", it.name).put("id", it.id)) } })
        .put("album", album)
        .put("albumId", albumId)
        .put("thumbnail", thumbnail)
        .put("durationSec", durationSec)
        .put("isVideo", isVideo)

    companion object {
        /** Null, never a throw, for an entry without an id or with a malformed field. */
        fun fromJson(o: JSONObject): Song? = runCatching {
            // A missing or non-array artists key gives an empty list rather than a failure.
            val artists = o.optJSONArray("artists") ?: JSONArray()
            // Inside runCatching, any JSONException from getString or getInt, and the error for an
            // empty id, turns into a null result. An artist without a name fails the whole song.
            Song(
                id = o.getString("id").ifEmpty { error("empty id") },
                title = o.getString("title"),
                artists = (0 until artists.length()).map { artists.getJSONObject(it).let { a -> ArtistRef(a.getString("name"), a.str("id")) } },
                album = o.str("album"),
                albumId = o.str("albumId"),
                thumbnail = o.str("thumbnail"),
                durationSec = if (o.isNull("durationSec")) null else o.getInt("durationSec"),
                isVideo = o.optBoolean("isVideo"),
            )
        }.getOrNull()

        // isNull is true both for a missing key and for JSON null, so both read as null.
        private fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)
    }
}

/**
 * These three card kinds have an identical shape, so only the type tells them apart, and the
 * search methods' filterIsInstance relies on that.
 */
data class AlbumItem(override val id: String, val title: String, val subtitle: String, val thumbnail: String?) : MusicItem
data class ArtistItem(override val id: String, val title: String, val subtitle: String, val thumbnail: String?) : MusicItem
data class PlaylistItem(override val id: String, val title: String, val subtitle: String, val thumbnail: String?) : MusicItem

/** One shelf; [rows] = mostly song rows rather than cards. */
data class Section(val title: String, val items: List<MusicItem>, val rows: Boolean)

data class CollectionPage(
    val title: String,
    val subtitle: String,
    val description: String?,
    val thumbnail: String?,
    val songs: List<Song>,
    val continuation: String?,
    val isAlbum: Boolean,
)

data class ArtistPage(val name: String, val subtitle: String?, val thumbnail: String?, val sections: List<Section>)

data class LyricLine(val timeMs: Long, val text: String)

enum class AudioQuality { HIGH, NORMAL, LOW }
