package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.SongRow

/**
 * Draws one song row in a lazy grid, using the list given at construction.
 */
class SectionViewGridItemContent(
    private val items: List<Song>,
) : LazyGridItemScope.(Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: LazyGridItemScope, p2: Int, p3: Composer, p4: Int) {
        val `$this$itemsIndexed` = p1
        val index = p2
        val `$composer` = p3
        sourceInformation(`$composer`, "C464@19670L22:LazyGridDsl.kt#7791vq")
        var `$dirty` = p4
        // Compares the scope only when bits 1-2 of p4 carry no information. 0b0100 means changed,
        // 0b0010 means the same.
        if (p4 and 0b0110 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$itemsIndexed`)) 0b0100 else 0b0010
        }
        // The index gets the same treatment in bits 4-5.
        if (p4 and 0b00110000 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 0b00100000 else 0b00010000
        }
        // Skips when neither the scope nor the index changed.
        if (`$dirty` and 0b10010011 != 0b10010010 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    699646206,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)",
                )
            }
            val song = items[index]
            `$composer`.startReplaceGroup(-421120516)
            sourceInformation(
                `$composer`,
                "C*125@4767L29,125@4743L89:HomeScreen.kt#czp7tt",
            )
            sourceInformationMarkerStart(`$composer`, -152131157, "CC(remember):HomeScreen.kt#9igjgp")
            // changedInstance compares by identity, so a new Song object, even an equal one, gives
            // a new click handler that plays its radio.
            val invalid = `$composer`.changedInstance(song)
            var onClick = `$composer`.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = { PlayerHub.playRadio(song) }
                `$composer`.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(`$composer`)
            SongRow(
                song = song,
                onClick = onClick as () -> Unit,
                modifier = Modifier.width(320.dp),
                composer = `$composer`,
                `$changed` = 0b00000000_00000000_00000001_10000000,
                `$default` = 0b00000000_00000000_00000000_00011000,
            )
            // Closes the group opened for this song. Both calls must stay together.
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
