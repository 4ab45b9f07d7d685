/*
 * Maps a list index to the key of that item.
 */
package com.rentanex.music.ui.screens

private class StationsRowKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
