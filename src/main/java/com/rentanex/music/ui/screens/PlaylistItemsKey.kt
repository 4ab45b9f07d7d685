/*
 * Adapts a per-playlist key function to take an index, reading the playlist from items.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.PlaylistItem

private class PlaylistItemsKey(
    private val key: (PlaylistItem) -> Any,
    private val items: List<PlaylistItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
