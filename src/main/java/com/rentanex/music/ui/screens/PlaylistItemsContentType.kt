/*
 * Adapts a per-playlist content-type function to take an index, reading the playlist from items.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.PlaylistItem

private class PlaylistItemsContentType(
    private val contentType: (PlaylistItem) -> Any?,
    private val items: List<PlaylistItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
