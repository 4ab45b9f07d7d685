/*
 * Adapts a per-song key function to take an index, reading the song from items.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

private class SongItemsKey(
    private val key: (Song) -> Any,
    private val items: List<Song>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
