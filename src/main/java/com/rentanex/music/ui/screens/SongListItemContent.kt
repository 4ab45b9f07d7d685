package com.rentanex.music.ui.screens

import com.rentanex.music.ui.common.SongRow

internal class SongListItemContent(
    private val items: List<com.rentanex.music.net.Song>,
    private val queue: List<com.rentanex.music.net.Song>,
    private val userPlaylistId: String?
) : @androidx.compose.runtime.Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
        index: Int
    ) {
        val song = items[index]
        // Clicking plays queue from this row's index, so queue must list songs in
        // the same order as items.
        SongRow(
            song = song,
            onClick = {
                com.rentanex.music.playback.PlayerHub.play(queue, index)
            },
            userPlaylistId = userPlaylistId
        )
    }
}
