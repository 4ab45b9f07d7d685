package com.rentanex.music.ui.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

import com.rentanex.music.net.LyricLine

/**
 * Adds one row per synced lyric line; each row is keyed by its index.
 */
internal fun LazyListScope.syncedLyricsItems(lines: List<LyricLine>, current: Int) {
    // Index keys are always unique, even when lines repeat, but rows are tracked by position
    // rather than content.
    itemsIndexed(lines, key = { index, _ -> index }) { index, line ->
        SyncedLyricItem(index, line, current)
    }
}
