/*
 * Wraps an (index, song) key function so rows are keyed by index only.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

public class CollectionItemKey(public val key: (Int, Song) -> Any, public val items: List<Song>): (Int) -> Any {

    public override fun invoke(index: Int): Any = key(index, items[index])
}
