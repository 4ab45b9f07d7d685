package com.rentanex.music.ui.screens

import androidx.compose.runtime.State
import com.rentanex.music.data.Genre

// Orders genres whose id is in the selected set first.
private class GenreComparator(
    private val selected: State<Set<String>>,
) : Comparator<Genre> {
    override fun compare(a: Genre, b: Genre): Int {
        // Operands are swapped so true sorts first: selected a, unselected b gives
        // compareValues(false, true) < 0.
        return compareValues(
            selected.value.contains(b.id),
            selected.value.contains(a.id),
        )
    }
}
