/*
 * Draws one song of a section grid as a row fixed at 320 dp wide.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.SongRow

class SectionViewGridItemContent(
    private val items: List<Song>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items or this throws; the scope parameter is not read.
        val song = items[index]
        // A tap plays the song's radio.
        SongRow(song = song, onClick = { PlayerHub.playRadio(song) }, modifier = Modifier.width(320.dp))
    }
}
