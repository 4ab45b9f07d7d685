/*
 * Draws the music item at a row position as an ItemCard; the item scope is unused and an
 * out-of-range index throws.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rentanex.music.net.MusicItem
import com.rentanex.music.ui.common.ItemCard

class SectionViewRowItemContent(
    private val items: List<MusicItem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        ItemCard(item = items[index])
    }
}
