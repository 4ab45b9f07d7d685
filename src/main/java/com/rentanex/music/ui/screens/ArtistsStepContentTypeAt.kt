/*
 * Maps an index to its item's content type; an out-of-range index throws.
 */
package com.rentanex.music.ui.screens

internal class ArtistsStepContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
