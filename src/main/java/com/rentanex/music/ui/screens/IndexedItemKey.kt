/*
 * Adapts a key function that takes an index and item into a lookup by index alone.
 */
package com.rentanex.music.ui.screens

class IndexedItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key.invoke(i, items[i])
}
