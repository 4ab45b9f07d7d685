/*
 * Turns a per-item content-type function into a per-index one by reading the item at that index.
 */
package com.rentanex.music.ui.screens

internal class ArtistContentTypeLookup(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
