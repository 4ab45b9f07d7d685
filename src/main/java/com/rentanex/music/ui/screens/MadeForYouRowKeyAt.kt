package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genre

/**
 * Maps a row position to the key of the genre at that position. p1 must be a valid index into
 * items.
 */
class MadeForYouRowKeyAt(
    private val key: (Genre) -> Any?,
    private val items: List<Genre>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
