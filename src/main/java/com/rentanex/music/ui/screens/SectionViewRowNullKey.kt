/*
 * Key function that answers null for every music item passed to it.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.MusicItem

object SectionViewRowNullKey : (MusicItem) -> Nothing? {
    override fun invoke(item: MusicItem): Nothing? {
        return null
    }
}
