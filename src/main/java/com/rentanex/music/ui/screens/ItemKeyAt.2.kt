package com.rentanex.music.ui.screens

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps index i to the key of items[i]; i must be in range.
     */
    override fun invoke(i: Int): Any? = key.invoke(items[i])
}
