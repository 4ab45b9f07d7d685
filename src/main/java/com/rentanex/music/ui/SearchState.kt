package com.rentanex.music.ui

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.rentanex.music.data.Prefs

// The search field's text and the last submitted query, shared by the bar field and the Search screen.
@Stable
class SearchState {
    var query by mutableStateOf("")

    var submitted by mutableStateOf("")
        private set

    /**
     * Submits [text] (the typed query by default), trimmed. This is the only place a search is
     * recorded in the recent searches; blank text is not recorded.
     */
    fun submit(text: String = query) {
        query = text.trim()
        submitted = query
        Prefs.addRecentSearch(submitted)
    }

    fun clear() {
        query = ""
        submitted = ""
    }
}
