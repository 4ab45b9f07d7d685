/*
 * Keeps liked songs, play history, local playlists and followed artists as StateFlows, loaded once
 * from a JSON file in the app's files directory by init. Every mutating method changes its flow
 * through update and then calls save. save serializes the whole state and rewrites the file on a
 * single background thread. init has to run first, because save needs the file it sets.
 */
package com.rentanex.music.data

import android.content.Context
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.Song
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

/** Local user library: liked songs (favourites), play history and local playlists. */
object Library {
    /**
     * A single-thread executor runs writes one at a time in submission order, so an older snapshot
     * cannot land after a newer one.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Assigned only by init; save reads it inside the background task.
     */
    private lateinit var file: File

    private val _liked = MutableStateFlow<List<Song>>(emptyList())
    val liked: StateFlow<List<Song>> = _liked

    private val _history = MutableStateFlow<List<Song>>(emptyList())
    val history: StateFlow<List<Song>> = _history

    private val _playlists = MutableStateFlow<List<LocalPlaylist>>(emptyList())
    val playlists: StateFlow<List<LocalPlaylist>> = _playlists

    private val _artists = MutableStateFlow<List<ArtistItem>>(emptyList())
    val followedArtists: StateFlow<List<ArtistItem>> = _artists

    fun init(context: Context) {
        file = File(context.filesDir, "library.json")
        // With no file yet, all four lists stay empty.
        if (!file.exists()) return
        // A parse error stops loading partway, so lists assigned before the failure keep their
        // loaded values and the rest stay empty.
        runCatching {
            val o = JSONObject(file.readText())
            _liked.value = o.optJSONArray("liked").songs()
            _history.value = o.optJSONArray("history").songs()
            val pl = o.optJSONArray("playlists")
            // An absent "playlists" array gives a length of 0, so the !! below is never reached on
            // null, and entries that are not objects are skipped.
            _playlists.value = (0 until (pl?.length() ?: 0)).mapNotNull { i ->
                val p = pl!!.optJSONObject(i) ?: return@mapNotNull null
                LocalPlaylist(p.optString("id"), p.optString("name"), p.optJSONArray("songs").songs())
            }
            val art = o.optJSONArray("artists")
            _artists.value = (0 until (art?.length() ?: 0)).mapNotNull { i ->
                val a = art!!.optJSONObject(i) ?: return@mapNotNull null
                val aid = a.optString("id")
                // Entries without an id are dropped, and a JSON null thumb becomes a Kotlin null,
                // matching how save writes JSONObject.NULL.
                if (aid.isEmpty()) null else ArtistItem(aid, a.optString("name"), "",
                    if (a.isNull("thumb")) null else a.optString("thumb"))
            }
        }
    }

    /**
     * A null array yields an empty list, and entries that are not objects are skipped.
     */
    private fun JSONArray?.songs(): List<Song> =
        (0 until (this?.length() ?: 0)).mapNotNull { this!!.optJSONObject(it)?.let { o -> Song.fromJson(o) } }

    private fun songsArray(songs: List<Song>): JSONArray =
        JSONArray().apply { songs.forEach { put(it.toJson()) } }

    /**
     * Serializes the full state on every call, not just the part that changed.
     */
    private fun save() {
        val root = JSONObject()
            .put("liked", songsArray(_liked.value))
            .put("history", songsArray(_history.value))
            .put("playlists", JSONArray().also { arr ->
                _playlists.value.forEach {
                    arr.put(JSONObject().put("id", it.id).put("name", it.name)
                        .put("songs", songsArray(it.songs)))
                }
            })
            .put("artists", JSONArray().also { arr ->
                _artists.value.forEach {
                    arr.put(JSONObject().put("id", it.id).put("name", it.title)
                        .put("thumb", it.thumbnail ?: JSONObject.NULL))
                }
            })
        // Built on the caller's thread, so the background task writes the state as of this call.
        val text = root.toString()
        io.execute {
            // Write failures are swallowed, and the previous file stays as it was.
            runCatching {
                // Write to a temp file first, then rename it over the library file.
                val tmp = File(file.parentFile, "library.json.tmp")
                tmp.writeText(text)
                // If the rename fails, the text is written straight into the file and the temp
                // file is removed.
                if (!tmp.renameTo(file)) {
                    file.writeText(text)
                    tmp.delete()
                }
            }
        }
    }

    fun isLiked(id: String): Boolean = _liked.value.any { it.id == id }
    fun isFollowing(id: String): Boolean = _artists.value.any { it.id == id }

    fun toggleFollow(artist: ArtistItem) {
        // Toggles the artist: a present id is removed, and an absent one is prepended with a blank
        // third field.
        _artists.update {
            if (it.any { a -> a.id == artist.id }) it.filterNot { a -> a.id == artist.id }
            else listOf(ArtistItem(artist.id, artist.title, "", artist.thumbnail)) + it
        }
        save()
    }

    fun toggleLike(song: Song) {
        // New likes go to the front, so the newest like comes first.
        _liked.update { if (it.any { s -> s.id == song.id }) it.filterNot { s -> s.id == song.id } else listOf(song) + it }
        save()
    }

    fun addHistory(song: Song) {
        // Moves the song to the front and caps the list at 300: [A,B,C] plus B gives [B,A,C], and
        // once full, a new song drops the oldest.
        _history.update { (listOf(song) + it.filterNot { s -> s.id == song.id }).take(300) }
        save()
    }

    fun clearHistory() {
        _history.value = emptyList()
        save()
    }

    fun createPlaylist(name: String): LocalPlaylist {
        // The id is a random UUID, a blank name becomes "Playlist", and the playlist is appended
        // at the end.
        val pl = LocalPlaylist(UUID.randomUUID().toString(), name.trim().ifEmpty { "Playlist" }, emptyList())
        _playlists.update { it + pl }
        save()
        return pl
    }

    fun renamePlaylist(id: String, name: String) {
        // A blank name keeps the old one, and an unknown id changes nothing but still saves.
        _playlists.update { list -> list.map { if (it.id == id) it.copy(name = name.trim().ifEmpty { it.name }) else it } }
        save()
    }

    fun deletePlaylist(id: String) {
        _playlists.update { it.filterNot { p -> p.id == id } }
        save()
    }

    fun addToPlaylist(id: String, song: Song) {
        _playlists.update { list ->
            list.map { if (it.id == id && it.songs.none { s -> s.id == song.id }) it.copy(songs = it.songs + song) else it }
        }
        save()
    }

    fun removeFromPlaylist(id: String, songId: String) {
        _playlists.update { list ->
            list.map { if (it.id == id) it.copy(songs = it.songs.filterNot { s -> s.id == songId }) else it }
        }
        save()
    }
}
