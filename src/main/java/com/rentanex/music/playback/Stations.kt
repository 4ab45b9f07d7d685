package com.rentanex.music.playback

import com.rentanex.music.data.Genre
import com.rentanex.music.data.Library
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.Song

/** Quick starts for the Home/browse screens. Each call gathers tracks and hands them to
 *  [PlayerHub.play]. */
object Stations {

    /** Shuffle an artist's tracks from its first row section, or from all sections if that has
     *  none. Returns false if none. */
    suspend fun artist(artistId: String): Boolean {
        // Any failure fetching the page reads as "no station" rather than throwing.
        val page = runCatching { InnerTube.artist(artistId) }.getOrNull() ?: return false
        // Songs come from the first section flagged rows; if there is no such section or it has no
        // songs, songs from all sections are used.
        val songs = (page.sections.firstOrNull { it.rows }?.items?.filterIsInstance<Song>().orEmpty()
            .ifEmpty { page.sections.flatMap { it.items }.filterIsInstance<Song>() })
            .takeIf { it.isNotEmpty() }
        if (songs == null) return false
        PlayerHub.play(songs.shuffled().take(12), 0, true)
        return true
    }

    /** Shuffle songs found for a genre's query. Returns false if it came back empty. */
    suspend fun genre(genre: Genre): Boolean {
        // A failed search counts as empty.
        val songs = runCatching { InnerTube.searchSongs(genre.query) }.getOrDefault(emptyList())
        if (songs.isEmpty()) return false
        PlayerHub.play(songs.shuffled().take(15), 0, true)
        return true
    }

    /** Play your liked songs shuffled. */
    fun liked(): Boolean {
        val liked = Library.liked.value
        if (liked.isEmpty()) return false
        PlayerHub.play(liked.shuffled(), 0, true)
        return true
    }

    /** Shuffle your listening history. */
    fun history(): Boolean {
        // Only the first 40 history entries are shuffled.
        val hist = Library.history.value.take(40)
        if (hist.isEmpty()) return false
        PlayerHub.play(hist.shuffled(), 0, true)
        return true
    }

    /** On-device "your mix": blend what you like with what you've been playing, shuffled. */
    fun yourMix(): Boolean {
        // Up to 30 from each list, duplicates by id removed with the liked copy kept. For example,
        // 30 liked and 30 history sharing 10 ids gives 50 tracks.
        val pool = (Library.liked.value.take(30) + Library.history.value.take(30))
            .distinctBy { it.id }
        if (pool.isEmpty()) return false
        PlayerHub.play(pool.shuffled(), 0, true)
        return true
    }
}
