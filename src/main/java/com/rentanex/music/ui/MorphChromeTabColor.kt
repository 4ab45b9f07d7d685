/*
 * Colours a tab by index: sel when its tab is the navigator's current tab, otherwise fg.
 */
package com.rentanex.music.ui

import androidx.compose.ui.graphics.Color

private class MorphChromeTabColor(
    private val nav: Navigator,
    private val sel: Color,
    private val fg: Color,
) : (Int) -> Color {
    override fun invoke(i: Int) = if (tabSpecs[i].tab == nav.tab) sel else fg
}
