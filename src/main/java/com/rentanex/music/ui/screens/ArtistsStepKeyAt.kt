package com.rentanex.music.ui.screens

/** Maps a grid index to the key of the item at that index. */
internal class ArtistsStepKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before key runs.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
