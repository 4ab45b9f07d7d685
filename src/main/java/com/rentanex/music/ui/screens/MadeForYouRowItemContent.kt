/*
 * Draws one genre card in the made-for-you row, with its localized name filling both the radio_of
 * title and the subtitle.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentanex.music.R
import com.rentanex.music.data.Genre
import com.rentanex.music.ui.common.MixCard
import com.rentanex.music.ui.icons.CometIcons

class MadeForYouRowItemContent(
    private val items: List<Genre>,
    private val start: (suspend () -> Boolean) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val genre = items[index]
        val name = stringResource(genre.name)
        // The tap hands start a suspending lambda, so madeForYouGenre(genre) runs only when start
        // invokes it; the scope parameter is not read.
        MixCard(
            title = stringResource(R.string.radio_of, name),
            subtitle = name,
            colors = genre.colors,
            icon = CometIcons.radio,
            onClick = { start { madeForYouGenre(genre) } },
        )
    }
}
