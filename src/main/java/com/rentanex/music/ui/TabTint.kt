package com.rentanex.music.ui

import androidx.compose.ui.graphics.Color

// Tints one tab glyph at a time: the hovered tab while held, else the selected tab, gets the accent;
// every other slot gets the foreground colour.
class TabTint(
    private val held: Boolean,
    private val hover: Int,
    private val selectedIndex: Int,
    private val accent: Color,
    private val fg: Color,
) : (Int) -> Color {
    /**
     * Exactly one index gets the accent. An index out of range tints no slot.
     */
    override fun invoke(index: Int): Color = if (index == if (held) hover else selectedIndex) accent else fg
}
