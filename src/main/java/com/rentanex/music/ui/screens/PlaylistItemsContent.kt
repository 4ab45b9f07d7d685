/*
 * Draws the playlist at index in items as an ItemCard.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentanex.music.net.PlaylistItem
import com.rentanex.music.ui.common.ItemCard

@Composable
internal fun LazyItemScope.PlaylistItemsContent(
    index: Int,
    items: List<PlaylistItem>,
) {
    // An index outside items throws from items[index] before any card is drawn.
    ItemCard(items[index])
}
