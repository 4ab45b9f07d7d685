package com.rentanex.music.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// One back stack per tab: each tab keeps its place while another tab is shown.
class Navigator {
    var tab by mutableStateOf(Tab.HOME)
        private set

    // The tab Search was opened from, so leaving Search returns there.
    var previousTab by mutableStateOf(Tab.HOME)
        private set

    /**
     * Every stack starts at its tab's root and never shrinks below one entry, so last() cannot
     * throw.
     */
    private val stacks = Tab.entries.associateWith { mutableStateListOf<Route>(it.root) }

    // Bumped whenever the active tab is re-tapped while already at its root.
    var reselect by mutableIntStateOf(0)
        private set

    val current: Route get() = stacks.getValue(tab).last()

    val depth: Int get() = stacks.getValue(tab).size

    /**
     * This matches pop(): it is true exactly when pop() would return true.
     */
    val canGoBack: Boolean get() = (depth > 1) || tab != Tab.HOME

    fun currentOf(t: Tab): Route = stacks.getValue(t).last()

    fun depthOf(t: Tab): Int = stacks.getValue(t).size

    fun select(t: Tab) {
        if (t == tab) {
            val s = stacks.getValue(t)
            // Tapping the selected tab pops back to its root; at the root it bumps [reselect].
            if (s.size > 1) {
                while (s.size > 1) s.removeAt(s.lastIndex)
            } else {
                reselect++
            }
            return
        }
        // Re-tapping Search returns early above, so previousTab keeps the tab Search was entered
        // from.
        if (t == Tab.SEARCH) previousTab = tab
        tab = t
    }

    fun push(route: Route) {
        val s = stacks.getValue(tab)
        // This compares with data-class equality, so pushing Artist("x") on top of Artist("x")
        // adds nothing.
        if (s.last() != route) s.add(route)
    }

    // Back. Inside a tab it pops; at a tab's root it returns from Search to the tab it came from, and
    // from any other tab's root it falls back to Home. Only at Home's root does it return false.
    fun pop(): Boolean {
        val s = stacks.getValue(tab)
        when {
            s.size > 1 -> s.removeAt(s.lastIndex)
            tab == Tab.SEARCH -> tab = previousTab
            tab != Tab.HOME -> tab = Tab.HOME
            else -> return false
        }
        return true
    }
}
