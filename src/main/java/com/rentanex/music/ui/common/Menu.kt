package com.rentanex.music.ui.common

import com.rentanex.music.net.AlbumItem
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.MusicItem
import com.rentanex.music.net.PlaylistItem
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.MenuTarget
import com.rentanex.music.ui.Navigator
import com.rentanex.music.ui.Route
import com.rentanex.music.ui.SongMenu

/** The app's one song menu; the root shows its sheet while [target] is set. */
object Menu : SongMenu() {
    fun song(song: Song, userPlaylistId: String? = null, queueIndex: Int? = null) =
        open(MenuTarget(song, userPlaylistId, queueIndex))
}

/** Albums and playlists open their collection page, artists their page; a song starts its radio. */
fun openItem(item: MusicItem, nav: Navigator) {
    when (item) {
        is AlbumItem, is PlaylistItem -> nav.push(Route.Collection(item.id))
        is ArtistItem -> nav.push(Route.Artist(item.id))
        is Song -> PlayerHub.playRadio(item)
    }
}
