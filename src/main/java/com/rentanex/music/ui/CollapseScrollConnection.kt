package com.rentanex.music.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

class CollapseScrollConnection(
    private val collapsedWanted: MutableState<Boolean>,
) : NestedScrollConnection {
    // Collapses on upward scroll and expands on downward scroll; moves of 8px or less
    // change nothing. No scroll is consumed.
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        when {
            // Thresholds are strict, so exactly ±8 keeps the state; y = -12 collapses.
            available.y < -8f -> collapsedWanted.value = true
            available.y > 8f -> collapsedWanted.value = false
        }
        // Zero leaves the full delta for the child to scroll.
        return Offset.Zero
    }
}
