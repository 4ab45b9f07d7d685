package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

/**
 * Gives every row in range the same null content type.
 */
private class SongListContentTypeLambda(
    private val items: List<Song>
) : (Int) -> Any? {
    // Rows have no content type; the item is only read for the index check.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
