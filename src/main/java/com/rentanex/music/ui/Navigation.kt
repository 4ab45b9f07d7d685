package com.rentanex.music.ui

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

// Navigation context as composition locals, so a deep screen reaches them without the value being
// threaded through every signature. None has a default: reading one without a provider throws.
val LocalNavigator = staticCompositionLocalOf<Navigator> { error("Navigator not provided") }

/**
 * With static locals, providing a new value recomposes the whole provided subtree, not only the
 * readers.
 */
val LocalSongMenu = staticCompositionLocalOf<SongMenu> { error("SongMenu not provided") }

val LocalSearch = staticCompositionLocalOf<SearchState> { error("SearchState not provided") }
