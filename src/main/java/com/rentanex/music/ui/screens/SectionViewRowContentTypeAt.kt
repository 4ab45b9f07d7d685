/*
 * Maps a row position to the content type of the music item there; out-of-range indexes throw.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.MusicItem

class SectionViewRowContentTypeAt(
    private val contentType: (MusicItem) -> Any?,
    private val items: List<MusicItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
