package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.SongRow

public class ArtistItemContent(public val items: List<Song>, public val songs: List<Song>) {

    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        // A tap plays songs from this index, so items and songs must line up position for
        // position.
        SongRow(song = items[index]) { PlayerHub.play(songs, index, true) }
    }
}
