/*
 * Draws the history entry at a list index as a suggestion row with the history icon; tapping it
 * passes that text, the search state and the focus manager to submit.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager

import com.rentanex.music.ui.SearchState
import com.rentanex.music.ui.icons.CometIcons

class HistoryItem(
    private val items: List<String>,
    private val search: SearchState,
    private val focus: FocusManager,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val s = items[i]
        SuggestionRow(s, CometIcons.history) { submit(search, focus, s) }
    }
}
