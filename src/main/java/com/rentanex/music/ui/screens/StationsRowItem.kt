/*
 * Renders the artist at index i as a station card, and a click passes artistStation's suspend
 * lambda to start.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rentanex.music.net.ArtistItem
import com.rentanex.music.ui.common.StationCard

internal class StationsRowItem(
    private val items: List<ArtistItem>,
    private val start: (suspend () -> Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) { val artist = items[i]
        StationCard(artist.title, artist.thumbnail, artist.id, onClick = { start(artistStation(artist)) })
    }
}
