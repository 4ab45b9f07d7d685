package com.rentanex.music.ui.screens

import androidx.compose.runtime.State
import com.rentanex.music.data.Genre
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.PlaylistItem

/**
 * Loads the playlists for the selected genres via [genrePlaylists].
 * With no genres selected it falls back to a pop + rap pair.
 */
internal suspend fun loadGenrePlaylists(
    genres: State<List<String>>,
): List<Pair<Genre, List<PlaylistItem>>> {
    // The state is read once, so changing the selection later does not affect this load.
    val seeds = genres.value.ifEmpty { listOf("pop", "rap") }
    return genrePlaylists(seeds)
}

// A failed search yields an empty list; duplicate playlists are dropped by id.
internal suspend fun loadGenrePlaylists(genre: Genre): Pair<Genre, List<PlaylistItem>> =
    genre to runCatching { InnerTube.searchPlaylists(genre.query) }
        .getOrElse { emptyList() }
        .distinctBy { it.id }
