package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.rentanex.music.net.ArtistItem
import com.rentanex.music.ui.Navigator
import com.rentanex.music.ui.Route
import com.rentanex.music.ui.common.ArtistCircle

internal class ArtistItemContent(
    private val items: List<ArtistItem>,
    private val nav: Navigator
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or this throws.
        val artist = items[index]
        // Tapping opens the artist screen by its id.
        ArtistCircle(artist, onClick = { nav.push(Route.Artist(artist.id)) }, size = 82.dp)
    }
}
