package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.rentanex.music.net.Song

/**
 * Gives each grid cell the span chosen for its song, passing the span scope through unchanged. An
 * out-of-range index throws.
 */
class SectionViewGridSpanAt(
    private val span: (LazyGridItemSpanScope, Song) -> GridItemSpan,
    private val items: List<Song>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
