/*
 * Turns a per-item key function into a per-index one, so each key comes from items[index].
 */
package com.rentanex.music.ui.screens

internal class ArtistKeyLookup(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
