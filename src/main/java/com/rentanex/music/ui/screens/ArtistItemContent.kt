/*
 * Two composable row builders draw one entry of a list by its index. Artist circles open that
 * artist's screen, and song rows start playback. Each builder holds its list and looks up the
 * entry when it is invoked, so the index must be within that list.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.Navigator
import com.rentanex.music.ui.Route
import com.rentanex.music.ui.common.ArtistCircle
import com.rentanex.music.ui.common.SongRow

internal class ArtistItemContent(
    private val items: List<ArtistItem>,
    private val nav: Navigator
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val artist = items[index]
        // A tap pushes the artist route using the artist's id, and the circle is drawn at 82 dp.
        ArtistCircle(artist, onClick = { nav.push(Route.Artist(artist.id)) }, size = 82.dp)
    }
}

public class ArtistSongContent(public val items: List<Song>, public val songs: List<Song>) {

    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        // The row shows items[index], but playback starts in songs at that same index, so both
        // lists must be in the same order.
        SongRow(items[index], { PlayerHub.play(songs, index, true) })
    }
}
