package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.rentanex.music.net.AlbumItem
import com.rentanex.music.ui.common.ItemCard

/**
 * Shows the album at the given index as a card 172dp wide.
 */
internal class ItemContent(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException for null or any item that is not an AlbumItem.
        val item = items[index] as AlbumItem
        ItemCard(item = item, width = 172.dp)
    }
}
