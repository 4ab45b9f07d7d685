package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genre
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.PlaylistItem

// A failed search yields an empty list; duplicate playlists are dropped by id.
private suspend fun loadGenrePlaylists(genre: Genre): Pair<Genre, List<PlaylistItem>> =
    genre to runCatching { InnerTube.searchPlaylists(genre.query) }
        .getOrElse { emptyList() }
        .distinctBy { it.id }
