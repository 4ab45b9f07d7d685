/*
 * Adapts a per-song content-type function to take an index, reading the song from items.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

private class SongItemsContentType(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
