package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.SongRow

internal class SongListItemContent(
    private val items: List<Song>,
    private val queue: List<Song>,
    private val userPlaylistId: String?
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val song = items[index]
        // Clicking plays queue from this row's index, so queue must list songs in
        // the same order as items.
        SongRow(
            song = song,
            onClick = {
                PlayerHub.play(queue, index)
            },
            userPlaylistId = userPlaylistId
        )
    }
}
