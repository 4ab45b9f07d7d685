package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genre

/**
 * Maps a row position to the content type of the genre there. An out-of-range index throws.
 */
class MadeForYouRowContentTypeAt(
    private val contentType: (Genre) -> Any?,
    private val items: List<Genre>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
