/*
 * Draws one row of a collection list. The row shows the song at the given index with SongRow, and
 * a click asks PlayerHub to play the songs list from that same index.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rentanex.music.net.CollectionPage
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.SongRow

public class CollectionItemContent(public val items: List<Song>, public val songs: List<Song>, public val page: CollectionPage) {

    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        // The row comes from items but playback uses songs, so the index is shared by both. The
        // shown number is index + 1, so index 0 shows 1, and it is null unless page.isAlbum.
        SongRow(items[index], onClick = { PlayerHub.play(songs, index) }, number = (index + 1).takeIf { page.isAlbum })
    }
}
