package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.rentanex.music.data.Genre
import com.rentanex.music.ui.common.GenreTile

/** One cell of the onboarding genres grid: a tile that toggles its genre id. */
internal class GenresStepGridItem(
    private val items: List<Any?>,
    private val onToggle: (String) -> Unit,
    private val selected: List<String>,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyGridItemScope, i: Int) {
        // Every item must be a Genre; other elements throw ClassCastException.
        val genre = items[i] as Genre
        // Only the id goes to onToggle; selection shows when selected lists it.
        GenreTile(genre, { onToggle(genre.id) }, selected = selected.contains(genre.id))
    }
}
