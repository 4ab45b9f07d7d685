/*
 * Draws the music result at a list index, choosing the kind of row by the item's type.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rentanex.music.net.MusicItem
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.Navigator
import com.rentanex.music.ui.common.SongRow
import com.rentanex.music.ui.common.openItem

class MusicItemRow(
    private val items: List<MusicItem>,
    private val nav: Navigator,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // A Song gets a song row whose action calls PlayerHub.playRadio with that song; any other
        // item gets a result row whose action opens it through the navigator.
        if (item is Song) SongRow(item, { PlayerHub.playRadio(item) })
        else ResultRow(item) { openItem(item, nav) }
    }
}
