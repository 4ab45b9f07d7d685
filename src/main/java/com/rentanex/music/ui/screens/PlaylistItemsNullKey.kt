/*
 * A function that ignores its argument and always returns null.
 */
package com.rentanex.music.ui.screens

private object PlaylistItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
