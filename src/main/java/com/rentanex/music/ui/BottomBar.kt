/*
 * Draws the app's floating bottom chrome in Compose. BottomBar splits its width between TabCapsule
 * and SearchField using one spring-animated morph value that is 1 only while the search tab is
 * shown at navigator depth 1. As the morph rises, the capsule shrinks to a round button showing
 * the previous tab and the field slides in beside it. TabCapsule turns presses and horizontal
 * drags into a lens position and a swell amount; on release it selects, through the Navigator, the
 * tab whose slot holds the lens centre. MorphChrome drives a separate progress value that
 * collapses the bar and mini-player into two round glass buttons, and reuses tabSpecs and TabItems
 * so both forms draw the same icons and labels.
 */
package com.rentanex.music.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import com.rentanex.music.R
import com.rentanex.music.ui.glass.GlassBackdrop
import com.rentanex.music.ui.glass.GlassSurface
import com.rentanex.music.ui.glass.LocalGlassDark
import com.rentanex.music.ui.glass.LocalGlassSettings
import com.rentanex.music.ui.glass.glassSource
import com.rentanex.music.ui.glass.rememberGlassBackdrop
import com.rentanex.music.ui.icons.CometIcons
import com.rentanex.music.ui.player.MiniPlayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

// Floating tab bar + the morphing search field: with the search tab open at
// its root, the tab capsule shrinks to a round button and a glass text field
// grows to its right.
val BarHeight = 62.dp
/**
 * Inset between the capsule edge and the tab row on every side. The row's inner width and height
 * subtract twice this value, and the lens placement adds it once to move from row to capsule
 * coordinates.
 */
private val BarPad = 4.dp

/**
 * The order of this list fixes the slot order: a tab's index here is its slot index in TabCapsule,
 * and release-to-tab lookups rely on it. Tabs read through first { } below must have an entry
 * here, since first throws when nothing matches.
 */
internal val tabSpecs = listOf(
    TabSpec(Tab.HOME, CometIcons.home, CometIcons.homeFilled, R.string.tab_home),
    TabSpec(Tab.NEW, CometIcons.grid, CometIcons.grid, R.string.tab_new),
    TabSpec(Tab.RADIO, CometIcons.radio, CometIcons.radio, R.string.tab_radio),
    TabSpec(Tab.LIBRARY, CometIcons.library, CometIcons.library, R.string.tab_library),
    TabSpec(Tab.SEARCH, CometIcons.search, CometIcons.search, R.string.tab_search),
)

/**
 * Base colour for icons and text drawn on glass, chosen by whether the surrounding glass is dark;
 * unselected tabs use it at 60% alpha.
 */
@Composable
private fun glassForeground(): Color = if (LocalGlassDark.current) Color.White else Color(0xFF111116)

/** Active-tab tint: a light violet on dark glass, a deeper violet on light glass. */
@Composable
private fun selectedTint(): Color =
    if (LocalGlassDark.current) Color(0xFFC9BFFF) else Color(0xFF5B49F0)

/**
 * The floating tab bar. While the search tab is open at its root the tab
 * capsule shrinks to a round button and the search field grows beside it;
 * the bar always spans the full width at [BarHeight].
 */
@Composable
fun BottomBar(
    backdrop: GlassBackdrop,
    nav: Navigator,
    search: SearchState,
    modifier: Modifier = Modifier,
) {
    // The morph targets 1 only on the search tab's root screen. Pushing deeper into search, or
    // switching tabs, sends it back to 0 and restores the full bar.
    val active = nav.tab == Tab.SEARCH && nav.depth == 1
    // A damping ratio below 1 lets the spring overshoot slightly past 0 or 1, so every consumer
    // below clamps or thresholds the value rather than using it raw.
    val morph by animateFloatAsState(
        targetValue = if (active) 1f else 0f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 340f),
        label = "barMorph",
    )
    // BoxWithConstraints supplies maxWidth, so the capsule and field split the real available
    // width rather than a fixed size.
    BoxWithConstraints(
        modifier
            .fillMaxWidth()
            .height(BarHeight),
    ) {
        // The capsule shrinks to the round search icon while the morph runs…
        val capsuleW = lerp(maxWidth, BarHeight, morph.coerceIn(0f, 1f))
        // …and the search field grows into the space right beside it.
        val fieldW = ((maxWidth - capsuleW) - 10.dp * morph).coerceAtLeast(0.dp)
        // The capsule receives maxWidth, not capsuleW, so its tab row keeps its full-width slot
        // layout and is clipped rather than squeezed as the capsule narrows. With maxWidth 360dp:
        // at morph 0 the capsule is 360dp and fieldW is 0; at morph 1 the capsule is 62dp and the
        // field is 360 - 62 - 10 = 288dp wide, offset by 72dp.
        TabCapsule(
            backdrop, nav, maxWidth, morph,
            Modifier.width(capsuleW).fillMaxHeight(),
        )
        // Below about 2dp the field is not composed at all, so the closed bar holds no text field
        // or focus effect. While the morph closes, the field stays composed a little longer, which
        // lets its effect see active turn false and clear focus.
        if (fieldW > 2.dp) {
            // The fade formula morph * 1.6 - 0.3 gives alpha 0 up to morph of about 0.19, 0.5 at
            // morph 0.5, and full opacity from about 0.81.
            SearchField(
                backdrop, search, active,
                Modifier
                    .offset(x = capsuleW + 10.dp * morph)
                    .width(fieldW)
                    .fillMaxHeight()
                    // The field only fades in once the capsule is mostly compact.
                    .graphicsLayer { alpha = (morph * 1.6f - 0.3f).coerceIn(0f, 1f) },
            )
        }
    }
}

/**
 * The tab capsule: a [GlassSurface] with a sliding selection pill. Pressing or
 * dragging along the row swells a glass lens under the finger that magnifies
 * the tabs beneath it; releasing selects the tab under the lens.
 */
@Composable
private fun TabCapsule(
    backdrop: GlassBackdrop,
    navigator: Navigator,
    width: Dp,
    morph: Float,
    modifier: Modifier,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val glassFg = glassForeground()
    val selTint = selectedTint()
    // Horizontal travel beyond this platform distance turns a press into a drag. Smaller movement
    // keeps it a press, which still selects the tab under the finger on release.
    val touchSlop = LocalViewConfiguration.current.touchSlop

    // Slot geometry is in pixels of the inner row. With width 360dp, density 3 and five tabs,
    // innerWidthPx is (360 - 8) * 3 = 1056 and slotWidth is 211.2px.
    val tabCount = tabSpecs.size
    val padPx = with(density) { BarPad.toPx() }
    val innerWidthPx = with(density) { (width - BarPad * 2).toPx() }
    val innerHeightPx = with(density) { (BarHeight - BarPad * 2).toPx() }
    val slotWidth = innerWidthPx / tabCount
    // A navigator tab missing from tabSpecs falls back to slot 0 instead of -1, so the pill target
    // never goes negative.
    val currentIndex = tabSpecs.indexOfFirst { it.tab == navigator.tab }.coerceAtLeast(0)

    // Keeps a lens centre inside the row, half a slot from either edge.
    fun clampX(x: Float): Float {
        // With slotWidth 211.2 the centre is held between 105.6 and 950.4, so the lens never
        // slides half out of the row, and release always resolves to a real slot.
        val half = slotWidth * 0.5f
        return x.coerceIn(half, innerWidthPx - half)
    }

    // The lens's x centre plus a swell fraction: 0 = just the pill, 1 = a
    // fully formed lens.
    val lensX = remember { Animatable(-1f) } // -1 until the first frame places it
    val lensSwell = remember { Animatable(0f) }
    // Composition state shared by the gesture and the LaunchedEffect below. While it is true, the
    // effect leaves lensX alone so the finger alone moves it.
    var dragging by remember { mutableStateOf(false) }

    // The bubble follows the selected tab; while a drag is running the
    // gesture moves it instead.
    LaunchedEffect(currentIndex, slotWidth) {
        // Slot centre in row pixels. For index 2 with slotWidth 211.2 this is 528.
        val target = slotWidth * (currentIndex + 0.5f)
        // The first run snaps from the -1 sentinel so the pill appears in place instead of sliding
        // in from the left edge; later tab changes animate. A change that arrives mid-drag is
        // skipped, and the release handler animates to the chosen slot instead.
        if (lensX.value < 0f) lensX.snapTo(target)
        else if (!dragging) lensX.animateTo(target, spring(dampingRatio = 0.66f, stiffness = 320f))
    }

    // The capsule records itself into its own backdrop so the lens can
    // refract the tabs.
    val chromeBackdrop = rememberGlassBackdrop()
    // The lens counts as live only above a small threshold, so the highlight returns to
    // currentIndex before the swell spring fully settles, including any dip below 0.
    val lensLive = lensSwell.value > 0.01f
    // Slot under the lens centre: lensX 600 over slotWidth 211.2 truncates to 2. The -1 sentinel
    // divides to a small negative that truncates to 0, so the index stays in range.
    val pillIndex = (lensX.value / slotWidth).toInt().coerceIn(0, tabCount - 1)

    // The lens is drawn as a later sibling of the GlassSurface, so it sits above the capsule
    // rather than inside its clip.
    Box(modifier) {
        GlassSurface(
            backdrop,
            BarHeight / 2,
            Modifier.fillMaxSize().glassSource(chromeBackdrop),
        ) {
            // The tab row reaches alpha 0 at morph of about 0.455, and the previous-tab icon
            // starts above 0.45, so the two hand off with almost no overlap.
            val chromeAlpha = (1f - morph * 2.2f).coerceIn(0f, 1f)
            // At alpha 0 this Box is not composed, and neither is its pointerInput, so the folded
            // capsule takes no drag gestures and only the previous-tab button responds.
            if (chromeAlpha > 0f) Box(
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(BarHeight / 2))
                    .graphicsLayer { alpha = chromeAlpha },
            ) {
                // The full-width row of tab icons/labels.
                Box(
                    Modifier
                        .wrapContentWidth(Alignment.Start, unbounded = true)
                        .width(width)
                        .fillMaxHeight()
                        .padding(BarPad)
                        .pointerInput(slotWidth) {
                            // Each gesture runs from the first down until that pointer lifts or
                            // leaves the event. Keying pointerInput on slotWidth restarts the
                            // handler when the geometry changes, so clampX and the index math use
                            // current sizes.
                            awaitEachGesture {
                                val down = awaitFirstDown()
                                // Pressing swells the lens under the finger.
                                scope.launch {
                                    // The swell starts on press, before any movement, so even a
                                    // plain tap shows a brief lens. AwaitPointerEventScope
                                    // restricts suspension, so animations are launched in the
                                    // composition scope rather than awaited here.
                                    lensSwell.animateTo(1f, spring(dampingRatio = 0.62f, stiffness = 220f))
                                }
                                var dragged = false
                                // x holds the last position of the first pointer only and is what
                                // release resolves to a slot; other pointers are ignored.
                                var x = down.position.x
                                while (true) {
                                    val event = awaitPointerEvent()
                                    // Both exits, a missing pointer or a lift, fall through to the
                                    // selection code after the loop.
                                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                                    if (!change.pressed) break
                                    x = change.position.x
                                    // Once past slop, the gesture stays a drag until release. With
                                    // touchSlop 24px, a move from 100 to 130 flips it.
                                    if (!dragged && abs(x - down.position.x) > touchSlop) {
                                        dragged = true
                                        dragging = true
                                    }
                                    if (dragged) {
                                        change.consume()
                                        val target = clampX(x)
                                        // snapTo makes the lens follow the finger each event
                                        // without spring lag.
                                        scope.launch { lensX.snapTo(target) }
                                    }
                                }
                                // Release picks the slot under the clamped final position, for
                                // taps and drags alike. With slotWidth 211.2, x = 700 gives index
                                // 3 and a settle target of 739.2.
                                val index = (clampX(x) / slotWidth).toInt().coerceIn(0, tabCount - 1)
                                // Cleared before the settle starts, so the LaunchedEffect may move
                                // the lens again on later tab changes.
                                dragging = false
                                scope.launch {
                                    lensX.animateTo(
                                        slotWidth * (index + 0.5f),
                                        spring(dampingRatio = 0.66f, stiffness = 320f),
                                    )
                                }
                                scope.launch {
                                    lensSwell.animateTo(0f, spring(dampingRatio = 0.62f, stiffness = 220f))
                                }
                                // If this changes navigator.tab, the LaunchedEffect reruns and
                                // aims at the same slot centre this handler is already animating
                                // to.
                                navigator.select(tabSpecs[index].tab)
                            }
                        },
                ) {
                    // Selection pill: follows the lens position.
                    val pillAlpha = (1f - lensSwell.value * 1.5f).coerceIn(0f, 1f)
                    // The offset places the pill's left edge half a slot left of the lens centre;
                    // coerceAtLeast(0) keeps the -1 sentinel from shifting it left on the first
                    // frame. The pill alpha reaches 0 at swell of about 0.67.
                    Box(
                        Modifier
                            .offset { IntOffset((lensX.value.coerceAtLeast(0f) - slotWidth / 2).roundToInt(), 0) }
                            .width(with(density) { slotWidth.toDp() })
                            .fillMaxHeight()
                            // The pill fades out as the lens swells.
                            .graphicsLayer { alpha = pillAlpha }
                            .clip(RoundedCornerShape(50))
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = if (LocalGlassDark.current) 0.34f else 0.18f)),
                    )

                    // While the lens is live, the highlighted tab follows the slot under the lens
                    // rather than the navigator's tab, so the row previews where a release would
                    // land.
                    TabItems(
                        colorFor = { index ->
                            val highlighted = if (lensLive) pillIndex else currentIndex
                            if (index == highlighted) selTint else glassFg.copy(alpha = 0.6f)
                        },
                        selectedIndex = if (lensLive) pillIndex else currentIndex,
                    )
                }
            }
            // Once folded, the capsule shows the previous tab's icon; tapping
            // it returns there.
            val prevAlpha = ((morph - 0.45f) * 2f).coerceIn(0f, 1f)
            // prevAlpha is 0 up to morph 0.45 and full from 0.95.
            if (prevAlpha > 0f) {
                // navigator.previousTab must have an entry in tabSpecs, since first throws
                // otherwise.
                val prevSpec = tabSpecs.first { it.tab == navigator.previousTab }
                // The button stays composed and clickable at any alpha above 0, so it can be
                // tapped while the morph is still running.
                Box(
                    Modifier
                        .fillMaxSize()
                        .graphicsLayer { alpha = prevAlpha }
                        .clip(CircleShape)
                        .clickable { navigator.select(navigator.previousTab) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(prevSpec.icon, stringResource(prevSpec.label), Modifier.size(24.dp), glassFg)
                }
            }
        }
        // The lens: a magnified glass bubble over the tab row while pressed.
        val swell = lensSwell.value
        // The lens is drawn only while the bar is essentially unfolded; during the search morph
        // any remaining swell stays hidden.
        if (swell > 0.01f && morph < 0.05f) {
            // At full swell, with slotWidth 211.2, innerHeightPx 162 (54dp at density 3) and 16dp
            // = 48px, the lens is 278.8 by 210px and overhangs the row by 24px above and below.
            val lensW = slotWidth * (0.32f * swell + 1f)
            val lensH = innerHeightPx + with(density) { 16.dp.toPx() } * swell
            // Converts the row-relative lensX into capsule coordinates by adding the padding, then
            // centres the lens on it; lensTop goes negative once lensH exceeds innerHeightPx.
            val lensLeft = padPx + lensX.value - lensW / 2
            val lensTop = padPx + (innerHeightPx - lensH) / 2
            // Runs from 1 with no swell to 1.28 at full swell.
            val lensScale = 0.28f * swell + 1f
            val settings = LocalGlassSettings.current
            // An unbounded wrapContentSize lets the lens exceed the capsule's measured bounds, so
            // it can overhang the bar's top and bottom.
            Box(
                Modifier
                    .wrapContentSize(Alignment.TopStart, unbounded = true)
                    .offset { IntOffset(lensLeft.roundToInt(), lensTop.roundToInt()) }
                    .size(with(density) { lensW.toDp() }, with(density) { lensH.toDp() })
                    .graphicsLayer { alpha = (swell * 2.5f).coerceIn(0f, 1f) },
            ) {
                GlassSurface(
                    backdrop,
                    with(density) { (lensH / 2).toDp() },
                    Modifier.fillMaxSize(),
                    settings.copy(0f, 2.1f, 0.015f, true),
                    false,
                    lensScale,
                    1.7f,
                    swell,
                    0.55f,
                    chromeBackdrop,
                ) {}
            }
        }
    }
}

/** Icon + label for each tab, coloured per index by [colorFor], in equal-width slots. */
@Composable
private fun TabItems(colorFor: (Int) -> Color, selectedIndex: Int) {
    // Each slot gets weight 1, so the five slots split the row evenly. Callers give the row the
    // full width minus BarPad on each side, so the slots match the slotWidth TabCapsule computes
    // and the pill and lens sit over the icons.
    Row(Modifier.fillMaxSize(), Arrangement.Start, verticalAlignment = Alignment.Top) {
        tabSpecs.forEachIndexed { index, spec ->
            val color = colorFor(index)
            // Picks the filled icon and bold label for the given index; MorphChrome and TabCapsule
            // pass different sources for it.
            val isCurrent = index == selectedIndex
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(if (isCurrent) spec.selectedIcon else spec.icon, null, Modifier.size(23.dp), color)
                Spacer(Modifier.height(2.dp))
                // Labels clip rather than ellipsize, so a long label is cut at the slot edge.
                Text(
                    stringResource(spec.label),
                    color = color,
                    fontSize = 10.5.sp,
                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                )
            }
        }
    }
}

/** The glass search pill beside the tab capsule: search glyph + field + clear. */
@Composable
private fun SearchField(
    backdrop: GlassBackdrop,
    state: SearchState,
    active: Boolean,
    modifier: Modifier,
) {
    val glassFg = glassForeground()
    val requester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // On open with no submitted query, focus the field after a short delay;
    // on close, drop the focus.
    LaunchedEffect(active) {
        // Focus is requested only when no query has been submitted, so reopening onto existing
        // results does not raise the keyboard. The effect restarts each time the field re-enters
        // composition, because the field is removed while closed.
        if (active) {
            if (state.submitted.isEmpty()) {
                delay(220)
                // requestFocus can throw; the field then simply stays unfocused.
                runCatching { requester.requestFocus() }
            }
        } else {
            // clearFocus on the focus manager drops focus from whatever holds it, not only this
            // field.
            focusManager.clearFocus()
        }
    }
    GlassSurface(backdrop, BarHeight / 2, modifier) {
        // The whole pill is a tap target with no ripple. A tap requests focus and also calls show,
        // which brings the keyboard back when the field is already focused but the keyboard was
        // dismissed.
        val pill = Modifier.fillMaxSize().clip(RoundedCornerShape(50))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                runCatching { requester.requestFocus() }
                keyboardController?.show()
            }
            .padding(start = 18.dp, end = 6.dp)
        Row(
            pill,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(CometIcons.search, null, Modifier.size(21.dp), glassFg.copy(alpha = 0.75f))
            Spacer(Modifier.width(10.dp))
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // The hint is a separate Text stacked under the field in the same Box, shown only
                // while the query is empty, since BasicTextField draws no placeholder.
                if (state.query.isEmpty()) {
                    Text(
                        stringResource(R.string.search_hint),
                        color = glassFg.copy(alpha = 0.55f),
                        style = MaterialTheme.typography.bodyLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The field is controlled: it shows state.query and every edit writes straight
                // back to it. The IME search action submits, then clears focus.
                BasicTextField(
                    value = state.query,
                    onValueChange = { state.query = it },
                    textStyle = MaterialTheme.typography.bodyLarge.copy(color = glassFg),
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { state.submit(); focusManager.clearFocus() }),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().focusRequester(requester),
                )
            }
            // The clear button appears only when there is text, and clearing refocuses the field
            // so the keyboard stays usable. Otherwise a spacer keeps the end gap.
            if (state.query.isNotEmpty()) {
                // Clear button: a tinted disc with a close glyph.
                Box(
                    Modifier.size(40.dp).clip(CircleShape).clickable {
                        state.clear()
                        runCatching { requester.requestFocus() }
                    },
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        Modifier.size(22.dp).clip(CircleShape)
                            .background(glassFg.copy(alpha = 0.22f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(CometIcons.close, stringResource(R.string.clear), Modifier.size(13.dp), glassFg)
                    }
                }
            } else {
                Spacer(Modifier.width(12.dp))
            }
        }
    }
}

/**
 * Bottom chrome that morphs from the tab bar (+ mini-player) as [progress]
 * goes 0 → 1: two glass pieces shrink from the bar toward round buttons — the
 * current tab on the left, search on the right — while the tab row fades out
 * and the mini-player is inset from both sides.
 */
@Composable
fun MorphChrome(
    backdrop: GlassBackdrop,
    nav: Navigator,
    search: SearchState,
    progress: Float,
    onRestore: () -> Unit,
    onExpandPlayer: () -> Unit,
    showPlayer: Boolean = true,
) {
    val playerHeight = 64.dp
    val gap = 10.dp
    // Sizes use the clamped p, but the closed-bar test below reads raw progress.
    val p = progress.coerceIn(0f, 1f)
    // Without the player only the bar's height is reserved.
    val chromeHeight = if (showPlayer) lerp(BarHeight + gap + playerHeight, playerHeight, p) else BarHeight
    // With the player, height is 62 + 10 + 64 = 136dp at p = 0 and 64dp at p = 1, just the player
    // row. Without the player it stays 62dp at any progress.
    BoxWithConstraints(Modifier.fillMaxWidth().height(chromeHeight)) {
        val fullWidth = maxWidth
        // Closed: the interactive tab bar.
        if (progress <= 0.001f) {
            // At essentially zero progress the real, interactive BottomBar is shown, anchored to
            // the bottom. Any larger progress swaps in the non-interactive morph pieces, so the
            // capsule gesture and search field exist only while closed.
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(BarHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                BottomBar(backdrop, nav, search)
            }
        } else {

        val glassFg = glassForeground()
        val selTint = selectedTint()
        // nav.tab must have an entry in tabSpecs, since first throws otherwise.
        val current = tabSpecs.first { it.tab == nav.tab }
        // Two glass pieces: the left one ends as the current tab's round
        // button, the right one as the search button. The tab row fades out
        // in the first third; the round icons fade in past 35%.
        val waist = lerp(fullWidth / 2, playerHeight, p)
        // With fullWidth 360dp at p = 0.5, each piece is lerp(180, 64) = 122dp wide and 63dp tall;
        // at p = 1 each is a 64dp circle in its bottom corner.
        val height = lerp(BarHeight, playerHeight, p)
        // tabAlpha reaches 0 at p of about 0.33; lensAlpha runs from 0 at p 0.35 to 1 at p 0.85.
        val tabAlpha = ((1f - 3f * p)).coerceIn(0f, 1f)
        val lensAlpha = ((p - 0.35f) / 0.5f).coerceIn(0f, 1f)
        GlassSurface(
            backdrop,
            height / 2,
            Modifier
                .align(Alignment.BottomStart)
                .width(waist)
                .height(height),
        ) {
            // Clicks are enabled only past p 0.9, so a tap during the morph does nothing. The left
            // button calls onRestore only, while the right one also selects the search tab.
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .clickable(enabled = p > 0.9f, onClick = onRestore),
                contentAlignment = Alignment.TopStart,
            ) {
                if (tabAlpha > 0f) {
                    // The row is laid out at full width and anchored at the start, so the left
                    // piece shows the left part of the same row the bar showed, clipped by the
                    // shrinking shape.
                    Box(
                        Modifier
                            .wrapContentWidth(Alignment.Start, unbounded = true)
                            .width(fullWidth)
                            .fillMaxHeight()
                            .padding(BarPad)
                            .graphicsLayer { alpha = tabAlpha },
                    ) {
                        TabItems(
                            colorFor = { i -> if (tabSpecs[i].tab == nav.tab) selTint else glassFg.copy(alpha = 0.6f) },
                            selectedIndex = tabSpecs.indexOf(current),
                        )
                    }
                }
                // The round icon scales from 0.6 to 1 as lensAlpha goes from 0 to 1.
                Icon(
                    current.selectedIcon,
                    stringResource(current.label),
                    Modifier.align(Alignment.Center).size(26.dp).graphicsLayer { alpha = lensAlpha; scaleX = 0.6f + 0.4f * lensAlpha; scaleY = 0.6f + 0.4f * lensAlpha },
                    tint = selTint,
                )
            }
        }
        GlassSurface(
            backdrop,
            height / 2,
            Modifier
                .align(Alignment.BottomEnd)
                .width(waist)
                .height(height),
        ) {
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .clickable(enabled = p > 0.9f) {
                        onRestore()
                        nav.select(Tab.SEARCH)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // The full tab row, anchored to the right edge, fading out.
                if (tabAlpha > 0f) {
                    // Anchoring the full-width row at the end keeps its right part where it sat in
                    // the bar, so the two pieces read as one row splitting apart.
                    Box(
                        Modifier
                            .align(Alignment.CenterEnd)
                            .wrapContentWidth(Alignment.End, unbounded = true)
                            .width(fullWidth)
                            .fillMaxHeight()
                            .padding(BarPad)
                            .graphicsLayer { alpha = tabAlpha },
                    ) {
                        TabItems(
                            colorFor = { i -> if (tabSpecs[i].tab == nav.tab) selTint else glassFg.copy(alpha = 0.6f) },
                            selectedIndex = tabSpecs.indexOf(current),
                        )
                    }
                }
                Icon(
                    CometIcons.search,
                    stringResource(R.string.tab_search),
                    Modifier.align(Alignment.Center).size(26.dp).graphicsLayer { alpha = lensAlpha; scaleX = 0.6f + 0.4f * lensAlpha; scaleY = 0.6f + 0.4f * lensAlpha },
                    tint = glassFg,
                )
            }
        }
        }
        // At p = 1 the inset is 72dp, so with fullWidth 360dp the mini-player is 216dp wide,
        // leaving an 8dp gap beside each 64dp round button.
        val playerInset = (playerHeight + 8.dp) * p
        // The player sits at the top of the chrome box: at p = 0 above the bar with a 10dp gap, at
        // p = 1 in the same row as the round buttons.
        if (showPlayer) {
            MiniPlayer(
                backdrop,
                onExpandPlayer,
                Modifier
                    .align(Alignment.TopStart)
                    .offset(x = playerInset)
                    .width(fullWidth - playerInset * 2),
            )
        }
    }
}

/** Round glass button for a single action. */
@Composable
private fun RoundGlassButton(
    backdrop: GlassBackdrop,
    icon: ImageVector,
    label: String,
    tint: Color,
    size: Dp,
    onClick: () -> Unit,
) {
    // A corner radius of half the size makes the glass a circle of the given diameter.
    GlassSurface(backdrop, size / 2, Modifier.size(size)) {
        Box(
            Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, label, Modifier.size(26.dp), tint)
        }
    }
}
