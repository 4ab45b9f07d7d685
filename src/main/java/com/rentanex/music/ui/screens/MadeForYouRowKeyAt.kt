package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genre

/**
 * Maps a row position to the key of the genre at that position. The index must lie within
 * items.
 */
class MadeForYouRowKeyAt(
    private val key: (Genre) -> Any?,
    private val items: List<Genre>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
