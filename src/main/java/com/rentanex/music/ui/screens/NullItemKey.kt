/*
 * Key function that gives null for any item, ignoring the item itself.
 */
package com.rentanex.music.ui.screens

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
