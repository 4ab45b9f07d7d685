/*
 * Turns a per-item key function into a key lookup by index over items.
 */
package com.rentanex.music.ui.screens

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key.invoke(items[i])
}
