package com.rentanex.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.rentanex.music.net.MusicItem
import com.rentanex.music.ui.common.ItemCard

/**
 * Draws one item card in a lazy row. It keeps no click state, so ItemCard handles interaction.
 */
class SectionViewRowItemContent(
    private val items: List<MusicItem>,
) : LazyItemScope.(Int, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        val `$this$itemsIndexed` = p1
        val index = p2
        val `$composer` = p3
        sourceInformation(`$composer`, "C152@7074L22:LazyDsl.kt#428nma")
        var `$dirty` = p4
        // Bits 1-2 of p4 zero means the scope's state is unknown and is checked here.
        if (p4 and 0b0110 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$itemsIndexed`)) 0b0100 else 0b0010
        }
        // Bits 4-5 zero means the index is checked here the same way.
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
            // Reads from the list captured at construction. An out-of-range index throws.
            val item = items[index]
            `$composer`.startReplaceGroup(-744234929)
            sourceInformation(
                `$composer`,
                "C*133@5109L14:HomeScreen.kt#czp7tt",
            )
            ItemCard(
                item = item,
                composer = `$composer`,
                `$changed` = 0,
                `$default` = 0b00000000_00000000_00000000_00000110,
            )
            `$composer`.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
