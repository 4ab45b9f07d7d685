package com.rentanex.music.ui.screens

import com.rentanex.music.net.Song

public class CollectionItemType(public val items: List<Song>): (Int) -> Any? {

    // The item is only read; every row shares the null content type.
    public override fun invoke(index: Int): Any? {
        // The read still throws when index is outside items, just as the key lookup does.
        items[index]
        return null
    }
}
