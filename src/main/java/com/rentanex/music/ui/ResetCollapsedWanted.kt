/*
 * Clears a collapse flag on each call, so expanded is requested again.
 */
package com.rentanex.music.ui

import androidx.compose.runtime.MutableState

class ResetCollapsedWanted(
    private val collapsedWanted: MutableState<Boolean>,
) {
    /**
     * Operator form lets an instance be called like a function.
     */
    operator fun invoke() {
        collapsedWanted.value = false
    }
}
