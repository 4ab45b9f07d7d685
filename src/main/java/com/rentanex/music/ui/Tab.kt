package com.rentanex.music.ui

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The five bottom-bar tabs, in the order of [tabSpecs]: the tab gestures map slot i to entries[i].
 * Each tab's back stack starts at its [root].
 */
enum class Tab(val root: Route) {
    HOME(Route.Home),
    NEW(Route.NewReleases),
    RADIO(Route.Radio),
    LIBRARY(Route.Library),
    SEARCH(Route.Search),
}

// Icon (plain and selected) and label of one tab slot.
data class TabSpec(
    val tab: Tab,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
    @StringRes val label: Int,
)
