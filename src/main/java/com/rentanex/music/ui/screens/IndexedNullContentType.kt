/*
 * Gives a null content type for any index, but still reads items[i], so an out-of-range index
 * throws.
 */
package com.rentanex.music.ui.screens

class IndexedNullContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? { items[i]; return null }
}
