package com.rentanex.music.ui.player

import com.rentanex.music.playback.PlayerHub

/**
 * Click handler for a queue row: removes the item at the row's index.
 */
class RemoveQueueItem(private val i: Int) : () -> Unit {
    override fun invoke() { PlayerHub.removeAt(i) }
}
