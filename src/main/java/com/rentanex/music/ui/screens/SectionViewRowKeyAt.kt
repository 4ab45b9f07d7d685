/*
 * Maps a row position to its music item's key; out-of-range indexes throw.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.MusicItem

class SectionViewRowKeyAt(
    private val key: (MusicItem) -> Any?,
    private val items: List<MusicItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
