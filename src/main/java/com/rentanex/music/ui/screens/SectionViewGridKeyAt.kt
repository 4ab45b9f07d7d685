package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

/**
 * Maps a grid position to the key of the song there. The index must lie within items.
 */
class SectionViewGridKeyAt(
    private val key: (Song) -> Any?,
    private val items: List<Song>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
