package com.rentanex.music.ui.player

import com.rentanex.music.playback.PlayerHub

// Click handler for a queue row: jumps playback to the row's index.
class SkipToQueueItem(private val i: Int) : () -> Unit {
    /**
     * The index is fixed when the handler is built, not at click time.
     */
    override fun invoke() { PlayerHub.skipTo(i) }
}
