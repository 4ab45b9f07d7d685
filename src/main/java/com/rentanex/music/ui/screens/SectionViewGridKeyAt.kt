package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

/**
 * Maps a grid position to the key of the song there. p1 must be a valid index into items.
 */
class SectionViewGridKeyAt(
    private val key: (Song) -> Any?,
    private val items: List<Song>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
