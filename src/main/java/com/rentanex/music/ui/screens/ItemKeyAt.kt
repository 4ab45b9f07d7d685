package com.rentanex.music.ui.screens

/**
 * Maps an item index to the key of the item at that index.
 */
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The list is indexed on each call, so an out-of-range index throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
