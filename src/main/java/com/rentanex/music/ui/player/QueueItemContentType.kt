package com.rentanex.music.ui.player

// Content type lookup for the queue list: rows have no content type, so
// this yields null after reading the item at the index.
class QueueItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read is kept only for its bounds check; out-of-range indices throw.
        items[index]
        return null
    }
}
