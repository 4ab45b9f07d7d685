/*
 * Draws the song at index in items as an ItemCard.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.rentanex.music.net.Song
import com.rentanex.music.ui.common.ItemCard

@Composable
internal fun LazyItemScope.SongItemsContent(
    index: Int,
    items: List<Song>,
) {
    // Every song card is given the same fixed width of 132 dp.
    ItemCard(items[index], width = 132.dp)
}
