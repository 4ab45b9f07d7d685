package com.rentanex.music.ui.screens

import com.rentanex.music.net.ArtistItem
import com.rentanex.music.ui.Navigator
import com.rentanex.music.ui.Route

/** Opens an artist page; remembered per artist so recompositions are stable. */
internal class OpenArtistAction(
    private val nav: Navigator,
    private val artist: ArtistItem,
) : () -> Unit {
    /**
     * Only the artist's id goes into the route, not the whole item.
     */
    override fun invoke() {
        nav.push(Route.Artist(artist.id))
    }
}
