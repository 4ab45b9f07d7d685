package com.rentanex.music.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Keeps a lens centre inside the row, half a slot from either edge.
internal fun clampX(x: Float, slot: Float, innerW: Float) = x.coerceIn(slot / 2, innerW - slot / 2)

// Drag-to-select gesture on the tab capsule. Animates [press] in while the pointer is down,
// moves the lens with the finger, and selects the tab under the finger on release.
private class TabCapsuleDragHandler(
    private val scope: CoroutineScope,
    private val touchSlop: Float,
    private val slot: Float,
    private val n: Int,
    private val nav: Navigator,
    private val dragging: MutableState<Boolean>,
    private val press: Animatable<Float, AnimationVector1D>,
    private val lensX: Animatable<Float, AnimationVector1D>,
    private val innerW: Float,
) {
    suspend fun AwaitPointerEventScope.invoke() {
        val down = awaitFirstDown(requireUnconsumed = false)

        dragging.value = true
        var moved = false
        var x = down.position.x

        scope.launch { press.animateTo(1f, spring(0.55f, 520f)) }
        scope.launch { lensX.animateTo(clampX(x, slot, innerW), spring(0.75f, 700f)) }

        while (true) {
            val e = awaitPointerEvent()
            // The gesture ends when the first pointer drops out of the event or lifts.
            val c = e.changes.firstOrNull { it.id == down.id } ?: break
            if (!c.pressed) break
            val d = c.positionChange()
            if (d != Offset.Zero) {
                x = c.position.x
                if (abs(x - down.position.x) > touchSlop) moved = true
                c.consume()
                // Snappy lens tracking under the finger while sliding.
                scope.launch { lensX.animateTo(clampX(x, slot, innerW), spring(0.85f, 1400f)) }
            }
        }

        dragging.value = false
        // Slot under the last x, clamped: slot 100, n 4, x 450 gives 4, coerced to 3.
        val idx = (x / slot).toInt().coerceIn(0, n - 1)
        val target = tabSpecs[idx].tab
        // A tap without moving past touchSlop always selects, even the current tab; a drag selects
        // only when it ends on another tab.
        if (target != nav.tab || !moved) nav.select(target)
        scope.launch { press.animateTo(0f, spring(0.5f, 260f)) }
        // Settle the lens on the chosen slot's centre, e.g. idx 2 at 2.5 slots.
        scope.launch { lensX.animateTo(slot * (idx + 0.5f), spring(0.6f, 300f)) }
    }
}
