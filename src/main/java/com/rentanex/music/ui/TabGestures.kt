/*
 * Turns a press or drag on the bottom tab row into a tab switch. trackTabGestures runs
 * tabGestureBlock once per gesture through awaitEachGesture. The block follows the first pointer
 * down until it is released, then passes the tab under the finger to Navigator.select. A plain tap
 * selects the tab under the touch-down point, and tapping the current tab reaches select's
 * pop-to-root or reselect path. While dragging, it sets the shared dragging flag, springs press
 * towards 1 and keeps lensX under the finger; on release it clears dragging and springs press back
 * to 0.
 */
package com.rentanex.music.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The bottom-bar gesture loop for the tab capsule. Once the finger moves past the touch slop the lens
// follows it along the row; lifting the finger selects the tab under it.
private fun tabGestureBlock(
    coroutineScope: CoroutineScope,
    touchSlop: Float,
    slot: Float,
    n: Int,
    nav: Navigator,
    dragging: MutableState<Boolean>,
    press: Animatable<Float, AnimationVector1D>,
    lensX: Animatable<Float, AnimationVector1D>,
    innerW: Float,
): suspend AwaitPointerEventScope.() -> Unit =
    {
        val down = awaitFirstDown(requireUnconsumed = false)
        val startX = down.position.x
        val startY = down.position.y

        var moved = false
        var lifted = false
        var hover = (startX / slot).toInt().coerceIn(0, n - 1)

        while (true) {
            val event = awaitPointerEvent()
            // If the original pointer is missing, any other change stands in for it; an event with
            // no changes ends the gesture, and the last hover tab is still selected.
            val pointer =
                event.changes.firstOrNull { it.id == down.id }
                    ?: event.changes.firstOrNull()
                    ?: break
            if (!pointer.pressed) break

            val dx = pointer.position.x - startX
            val dy = pointer.position.y - startY
            // moved latches: once either axis passes the slop, the gesture stays a drag even if
            // the finger returns.
            if (abs(dx) > touchSlop || abs(dy) > touchSlop) moved = true

            // Below the slop the finger is a hold, not a drag.
            if (!moved) continue

            // Centres the lens on the finger and keeps it inside the row, e.g. slot 100, innerW
            // 400 and x 380 give 330, clamped to 300.
            val pos = (pointer.position.x - slot / 2).coerceAtMost(innerW - slot).coerceAtLeast(0f)
            // For example, x 250 with slot 100 gives tab index 2.
            hover = (pointer.position.x / slot).toInt().coerceIn(0, n - 1)

            // Only the first moving event sets dragging and starts the press animation.
            if (!lifted) {
                lifted = true
                dragging.value = true
                coroutineScope.launch {
                    press.animateTo(1f, spring(stiffness = Spring.StiffnessLow))
                }
            }

            coroutineScope.launch {
                lensX.snapTo(pos)
            }
            pointer.consume()
        }

        Tab.entries.getOrNull(hover)?.let { nav.select(it) }
        dragging.value = false
        coroutineScope.launch {
            press.animateTo(0f, spring(stiffness = Spring.StiffnessLow))
        }
    }

suspend fun PointerInputScope.trackTabGestures(
    coroutineScope: CoroutineScope,
    touchSlop: Float,
    slot: Float,
    n: Int,
    nav: Navigator,
    dragging: MutableState<Boolean>,
    press: Animatable<Float, AnimationVector1D>,
    lensX: Animatable<Float, AnimationVector1D>,
    innerW: Float,
) {
    awaitEachGesture(
        block =
            tabGestureBlock(
                coroutineScope,
                touchSlop,
                slot,
                n,
                nav,
                dragging,
                press,
                lensX,
                innerW,
            )
    )
}
