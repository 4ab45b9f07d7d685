/*
 * Derives a row key by passing an index and its song to key.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

private class SongListKeyLambda(
    private val items: List<Song>,
    private val key: (Int, Song) -> Any?
) : (Int) -> Any? {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
