package com.rentanex.music.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// The song menu's open target: the root shows its sheet while [target] is set.
open class SongMenu {
    var target by mutableStateOf<MenuTarget?>(null)
        private set

    fun open(t: MenuTarget) {
        target = t
    }

    fun dismiss() {
        target = null
    }
}
