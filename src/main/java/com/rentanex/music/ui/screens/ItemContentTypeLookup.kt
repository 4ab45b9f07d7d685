/*
 * Looks up the item at an index and passes it to the content-type function.
 */
package com.rentanex.music.ui.screens

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
