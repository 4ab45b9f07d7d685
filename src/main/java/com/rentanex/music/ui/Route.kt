package com.rentanex.music.ui

// A destination. Re-pushing one already at the top of its stack is a no-op (see [Navigator.push]), so
// back never stacks duplicates.
sealed interface Route {
    data object Home : Route

    data object Library : Route

    data object Search : Route

    data object NewReleases : Route

    data object Liked : Route

    data object History : Route

    data object Settings : Route

    data object About : Route

    data object Radio : Route

    data object Downloads : Route

    /**
     * Equality is by browseId. Two different artists stack, and the same artist collapses at the
     * top.
     */
    data class Artist(
        val browseId: String
    ) : Route

    data class Collection(
        val browseId: String
    ) : Route

    data class UserPlaylist(
        val id: String
    ) : Route
}
