package com.rentanex.music.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope

/** Press-drag handling for a custom slider row: a touch-down anywhere sets the value at that x,
 *  dragging scrubs it until the pointer is lifted or lost. */
suspend fun AwaitPointerEventScope.sliderRowDrag(
    held: MutableState<Boolean>,
    pointerInput: PointerInputScope,
    range: ClosedFloatingPointRange<Float>,
    latestOnChange: State<(Float) -> Unit>,
) {
    val first = awaitFirstDown()
    held.value = true
    // The touch-down itself sets a value, so a tap with no drag still jumps to that x.
    setSliderRowValue(pointerInput, range, latestOnChange, first.position.x)
    while (true) {
        val e = awaitPointerEvent()
        // Only the first pointer is followed, and the drag ends once its change is missing.
        val c = e.changes.firstOrNull { it.id == first.id } ?: break
        if (!c.pressed) break
        // Consumed so enclosing handlers, such as a scrolling parent, do not also act on the drag.
        c.consume()
        setSliderRowValue(pointerInput, range, latestOnChange, c.position.x)
    }
    held.value = false
}
