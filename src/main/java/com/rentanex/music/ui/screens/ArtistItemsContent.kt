/*
 * Draws the artist at index in items as an ArtistCircle whose tap pushes that artist's page
 * through OpenArtistAction.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.ui.Navigator
import com.rentanex.music.ui.common.ArtistCircle

@Composable
private fun LazyItemScope.ArtistItemsContent(
    index: Int,
    items: List<ArtistItem>,
    nav: Navigator,
) {
    val artist = items[index]
    // remember keyed on nav and artist builds a new action only when either changes, so the same
    // artist keeps the same click object.
    ArtistCircle(artist, remember(nav, artist) { OpenArtistAction(nav, artist) })
}
