package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genres
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.InnerTube
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Artists for the given genre ids; unknown ids are dropped, and with none left the first four
 * genres are used. One artist search runs per genre, all in parallel, and a failed search adds
 * nothing; when every search fails, the first failure is thrown, so that the load can be retried.
 * The lists are merged round-robin and the first occurrence of each id wins.
 */
internal suspend fun suggestedArtists(genreIds: List<String>): List<ArtistItem> = coroutineScope {
    val genres = genreIds.mapNotNull { Genres.byId(it) }.ifEmpty { Genres.all.take(4) }
    val results = genres.map { g -> async { runCatching { InnerTube.searchArtists(g.query) } } }.awaitAll()
    if (results.none { it.isSuccess }) results.first().getOrThrow()
    val perGenre = results.map { it.getOrDefault(emptyList()) }
    val longest = perGenre.maxOfOrNull { it.size } ?: 0
    (0 until longest).flatMap { i -> perGenre.mapNotNull { it.getOrNull(i) } }.distinctBy { it.id }
}
