package com.rentanex.music.ui.player

// Key lookup for the queue list: passes the index and its item to the
// caller-supplied key function.
class QueueItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Reads items[index] first, so an out-of-range index throws before key runs.
     */
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
