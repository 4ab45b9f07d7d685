/*
 * Adapts a per-artist content-type function to take an index, reading the artist from items.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.ArtistItem

private class ArtistItemsContentType(
    private val contentType: (ArtistItem) -> Any?,
    private val items: List<ArtistItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
