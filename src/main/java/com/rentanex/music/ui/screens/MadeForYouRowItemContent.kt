package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import com.rentanex.music.R
import com.rentanex.music.data.Genre
import com.rentanex.music.ui.common.MixCard
import com.rentanex.music.ui.icons.CometIcons

/**
 * Draws one genre card in a lazy row. The index picks from the items list given at construction,
 * so showing a new list needs a new instance.
 */
class MadeForYouRowItemContent(
    private val items: List<Genre>,
    private val start: (suspend () -> Boolean) -> Unit,
) : LazyItemScope.(Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        val `$this$itemsIndexed` = p1
        val index = p2
        val `$composer` = p3
        sourceInformation(`$composer`, "C152@7074L22:LazyDsl.kt#428nma")
        var `$dirty` = p4
        // Bits 1-2 of p4 are zero when the caller knows nothing about the scope, so it is compared
        // here: 0b0100 means changed, 0b0010 means the same.
        if (p4 and 0b0110 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$itemsIndexed`)) 0b0100 else 0b0010
        }
        // Same check for the index in bits 4-5: 0b00100000 means changed, 0b00010000 means the
        // same.
        if (p4 and 0b00110000 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 0b00100000 else 0b00010000
        }
        // Skips when neither the scope nor the index changed.
        if (`$dirty` and 0b10010011 != 0b10010010 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            // An index outside items throws here, before any group is started.
            val genre = items[index]
            `$composer`.startReplaceGroup(-891519630)
            sourceInformation(
                `$composer`,
                "C*298@12746L22,300@12814L39,304@12979L31,299@12785L244:HomeScreen.kt#czp7tt",
            )
            // genre.name is a string resource id. The title wraps the resolved name in the
            // radio_of format.
            val name = stringResource(genre.name, composer = `$composer`, `$changed` = 0)
            val title = stringResource(R.string.radio_of, name, composer = `$composer`, `$changed` = 0)
            val colors = genre.colors
            val icon = CometIcons.radio
            sourceInformationMarkerStart(`$composer`, -1275677142, "CC(remember):HomeScreen.kt#9igjgp")
            // changed(start) compares by equality and changedInstance(genre) by identity. An equal
            // but new Genre object still rebuilds the click handler.
            val invalid = `$composer`.changed(start) or `$composer`.changedInstance(genre)
            var onClick = `$composer`.rememberedValue()
            // Composer.Empty means nothing is remembered yet, as on the first composition.
            if (invalid || onClick === Composer.Empty) {
                onClick = { start(madeForYouStations(genre)) }
                `$composer`.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(`$composer`)
            MixCard(
                title = title,
                subtitle = name,
                colors = colors,
                icon = icon,
                onClick = onClick as () -> Unit,
                composer = `$composer`,
                `$changed` = 0b00000000_00000000_00001100_00000000,
                `$default` = 0b00000000_00000000_00000000_11100000,
            )
            // Must pair with the startReplaceGroup above on every path through this branch, or the
            // composer's groups go out of balance.
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the output already composed for this slot without running the body.
            `$composer`.skipToGroupEnd()
        }
    }
}
