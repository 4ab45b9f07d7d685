package com.rentanex.music.ui.screens

/**
 * Builds each row's key from its index and song; an index outside items throws.
 */
private class SongListKeyLambda(
    private val items: List<com.rentanex.music.net.Song>,
    private val key: (Int, com.rentanex.music.net.Song) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
