package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.rentanex.music.data.Library
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.ui.common.ArtistCircle

/**
 * One cell of the onboarding artists grid: a round artist tile that toggles
 * following via [Library.toggleFollow] and shows as selected when followed.
 */
internal class ArtistsStepGridItem(
    private val items: List<Any?>,
    private val followedIds: HashSet<String>,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyGridItemScope, i: Int) {
        // Every item must be an ArtistItem; any other element throws ClassCastException here.
        val artist = items[i] as ArtistItem
        Box(contentAlignment = Alignment.TopCenter) {
            // Selection is read from followedIds, so a toggle shows only once that set contains
            // the id.
            ArtistCircle(
                artist, { Library.toggleFollow(artist) }, size = 92.dp,
                selected = followedIds.contains(artist.id),
            )
        }
    }
}
