package com.rentanex.music.ui.screens

import androidx.compose.runtime.State
import com.rentanex.music.data.Genre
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
