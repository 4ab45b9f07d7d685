/*
 * A function that ignores its argument and always returns null.
 */
package com.rentanex.music.ui.screens

private object SongItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
