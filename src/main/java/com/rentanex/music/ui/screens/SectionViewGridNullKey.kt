/*
 * Key function that answers null for every song passed to it.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

object SectionViewGridNullKey : (Song) -> Nothing? {
    override fun invoke(song: Song): Nothing? {
        return null
    }
}
