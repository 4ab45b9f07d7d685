// Stand-in for the remote servers: the catalog (catalog.json on the test class path) that the
// local replacement server computes every answer from.
package com.rentanex.music.stub

import org.json.JSONArray
import org.json.JSONObject

class Artist(val id: String, val name: String, val tags: List<String>, val audience: String)

class Album(val id: String, val title: String, val artist: Artist, val year: Int, val type: String)

class Track(
    val id: String,
    val title: String,
    val artist: Artist,
    val feat: Artist?,
    val album: Album,
    val seconds: Int,
    val lyrics: String?,
) {
    val artists: List<Artist> get() = listOfNotNull(artist, feat)
    val length: String get() = "%d:%02d".format(seconds / 60, seconds % 60)
}

class Playlist(
    val id: String,
    val title: String,
    val author: String,
    val tags: List<String>,
    val description: String,
    val tracks: List<Track>,
)

object Catalog {
    val artists: List<Artist>
    val albums: List<Album>
    val tracks: List<Track>
    val playlists: List<Playlist>
    val update: JSONObject

    init {
        val o = JSONObject(javaClass.getResourceAsStream("/catalog.json")!!.reader().use { it.readText() })
        artists = o.getJSONArray("artists").objects().map {
            Artist(it.getString("id"), it.getString("name"), it.getJSONArray("tags").strings(), it.getString("audience"))
        }
        albums = o.getJSONArray("albums").objects().map {
            Album(it.getString("id"), it.getString("title"), artist(it.getString("artist"))!!, it.getInt("year"), it.getString("type"))
        }
        tracks = o.getJSONArray("songs").objects().map {
            val (m, s) = it.getString("duration").split(':').map(String::toInt)
            Track(it.getString("id"), it.getString("title"), artist(it.getString("artist"))!!,
                artist(it.optString("feat")), albums.first { a -> a.id == it.getString("album") }, m * 60 + s,
                it.optString("lyrics").ifEmpty { null })
        }
        playlists = o.getJSONArray("playlists").objects().map {
            Playlist(it.getString("id"), it.getString("title"), it.getString("author"), it.getJSONArray("tags").strings(),
                it.getString("description"), it.getJSONArray("songs").strings().map { id -> track(id)!! })
        }
        update = o.getJSONObject("update")
    }

    fun artist(id: String): Artist? = artists.firstOrNull { it.id == id }
    fun album(id: String): Album? = albums.firstOrNull { it.id == id }
    fun track(id: String): Track? = tracks.firstOrNull { it.id == id }
    fun playlist(id: String): Playlist? = playlists.firstOrNull { it.id == id }

    fun tracksOf(album: Album): List<Track> = tracks.filter { it.album == album }
    fun albumsOf(artist: Artist): List<Album> = albums.filter { it.artist == artist }
    fun tracksBy(artist: Artist): List<Track> = tracks.filter { artist in it.artists }

    /** Songs related to [seed]: same artist first, then sharing a genre tag, then the rest; never the seed. */
    fun related(seed: Track): List<Track> =
        (tracksBy(seed.artist) + tracks.filter { t -> t.artist.tags.any { it in seed.artist.tags } } + tracks).distinct() - seed

    /** Every word of [query] starts a word of [fields] (case-insensitive); "k-pop" and "r&b" stay one word. */
    fun matches(query: String, vararg fields: String): Boolean {
        val words = fields.flatMap(::words)
        val q = words(query)
        return q.isNotEmpty() && q.all { w -> words.any { it.startsWith(w) } }
    }

    fun matches(query: String, a: Artist) = matches(query, a.name, *a.tags.toTypedArray())
    fun matches(query: String, t: Track) =
        matches(query, t.title, t.album.title, *t.artists.map { it.name }.toTypedArray(), *t.artist.tags.toTypedArray())
    fun matches(query: String, al: Album) = matches(query, al.title, al.type, al.artist.name, *al.artist.tags.toTypedArray())
    fun matches(query: String, p: Playlist) = matches(query, p.title, p.author, *p.tags.toTypedArray())

    private fun words(s: String) = s.lowercase().split(Regex("[^\\p{L}\\p{N}&-]+")).filter { it.isNotEmpty() }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    private fun JSONArray.strings() = (0 until length()).map { getString(it) }
}
