package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

/**
 * Maps a grid position to the content type of the song there. An out-of-range index throws.
 */
class SectionViewGridContentTypeAt(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
