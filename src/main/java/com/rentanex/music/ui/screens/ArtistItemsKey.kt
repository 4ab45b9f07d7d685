/*
 * Adapts a per-artist key function to take an index, reading the artist from items.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.ArtistItem

private class ArtistItemsKey(
    private val key: (ArtistItem) -> Any,
    private val items: List<ArtistItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
