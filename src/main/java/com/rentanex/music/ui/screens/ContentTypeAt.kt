package com.rentanex.music.ui.screens

/**
 * Maps an item index to the content type of the item at that index.
 */
private class ContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The list is indexed on each call, so an out-of-range index throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
