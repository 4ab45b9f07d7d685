/*
 * Maps a tab index to sel when tabSpecs at that index matches nav.tab, and to fg for every other
 * index.
 */
package com.rentanex.music.ui

import androidx.compose.ui.graphics.Color

private class MorphChromeTabColorAlt(
    private val nav: Navigator,
    private val sel: Color,
    private val fg: Color,
) : (Int) -> Color {
    override fun invoke(i: Int) = if (tabSpecs[i].tab == nav.tab) sel else fg
}
