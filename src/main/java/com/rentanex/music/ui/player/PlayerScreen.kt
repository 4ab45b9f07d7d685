/*
 * The full-screen player, built from PlayerHub flows. A vertical drag moves the whole screen
 * through an Animatable pixel offset. PlayerScreen holds the saveable mode and the drag state,
 * draws the blurred artwork and the header, then composes exactly one of ArtView, LyricsView or
 * QueueView. Each view collects the flows it needs. ArtView also reads and toggles likes through
 * Library, LyricsView fetches lines from LyricsProvider and follows the playback position, and
 * QueueView lists PlayerHub.queue. Nothing is composed while no song is current.
 */
package com.rentanex.music.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.Player
import com.rentanex.music.R
import com.rentanex.music.data.Library
import com.rentanex.music.net.LyricLine
import com.rentanex.music.net.LyricsProvider
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.Artwork
import com.rentanex.music.ui.common.Menu
import com.rentanex.music.ui.icons.CometIcons
import com.rentanex.music.ui.theme.CometAccent
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The full player over a darkened copy of the artwork: artwork and transport (ART), synced lyrics
 * (LYRICS) or the queue (QUEUE). Dragging it down past 140dp closes it; a shorter drag springs back.
 */
@Composable
fun PlayerScreen(onClose: () -> Unit) {
    // The function returns before any layout while no song is current, so each view below receives
    // a non-null song.
    val song = PlayerHub.current.collectAsStateWithLifecycle().value ?: return
    // rememberSaveable keeps the chosen mode across configuration changes such as a rotation.
    var mode by rememberSaveable { mutableStateOf(PlayerMode.ART) }
    val scope = rememberCoroutineScope()
    // The vertical offset in pixels, starting at 0, the resting position. It is an Animatable so a
    // release can animate it back.
    val drag = remember { Animatable(0f) }
    // The 140dp threshold converted with the current density, for example 420px at density 3.
    val closeAt = with(LocalDensity.current) { 140.dp.toPx() }
    // offset takes a lambda, so changes to drag move the box when it is placed, without
    // recomposing. The background comes after the offset, so the black fill moves with the screen.
    Box(
        Modifier
            .fillMaxSize()
            .offset { IntOffset(0, drag.value.roundToInt()) }
            .background(Color.Black)
            .pointerInput(Unit) {
                // On release the offset is compared with closeAt: past it, onClose runs; otherwise
                // resetDragOnEnd receives drag. A cancelled gesture hands drag to
                // resetDragOnCancel instead. Each delta is consumed, so no parent handles the same
                // drag.
                detectVerticalDragGestures(
                    onDragEnd = { if (drag.value > closeAt) onClose() else scope.launch { resetDragOnEnd(drag) } },
                    onDragCancel = { scope.launch { resetDragOnCancel(drag) } },
                ) { change, dy ->
                    change.consume()
                    // dragStep is a suspend function, so every drag delta launches its own
                    // coroutine on the screen's scope.
                    scope.launch { dragStep(drag, dy) }
                }
            },
    ) {
        // The artwork fills the box behind the column, requested at 1080px. Modifier.blur only
        // takes effect on Android 12 and later.
        Artwork(song.thumbnail, Modifier.matchParentSize().blur(48.dp), RectangleShape, 1080)
        // The 0.6 black scrim darkens the backdrop under the white text. The system bar paddings
        // keep the controls clear of the status and navigation bars.
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp),
        ) {
            Row(Modifier.fillMaxWidth().height(56.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose) { Icon(CometIcons.chevronDown, null, tint = Color.White) }
                Spacer(Modifier.weight(1f))
                // The active toggle returns to ART.
                ModeToggle(CometIcons.lyrics, R.string.lyrics, mode == PlayerMode.LYRICS) {
                    mode = if (mode == PlayerMode.LYRICS) PlayerMode.ART else PlayerMode.LYRICS
                }
                // Only the toggle of the mode on screen falls back to ART. Tapping Queue while
                // lyrics show switches straight to the queue.
                ModeToggle(CometIcons.queue, R.string.queue, mode == PlayerMode.QUEUE) {
                    mode = if (mode == PlayerMode.QUEUE) PlayerMode.ART else PlayerMode.QUEUE
                }
            }
            // Only the current mode's view is composed. Leaving LYRICS discards its fetched lines,
            // and coming back fetches them again.
            when (mode) {
                PlayerMode.ART -> ArtView(song)
                PlayerMode.LYRICS -> LyricsView(song)
                PlayerMode.QUEUE -> QueueView()
            }
        }
    }
}

/**
 * A header icon button, tinted CometAccent while its mode is active. label is a string resource id
 * used as the content description.
 */
@Composable
private fun ModeToggle(icon: ImageVector, label: Int, active: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(icon, stringResource(label), tint = if (active) CometAccent else Color.White)
    }
}

@Composable
private fun ColumnScope.ArtView(song: Song) {
    // Every flow is collected here, so ArtView recomposes on each position update while it is on
    // screen.
    val liked by Library.liked.collectAsStateWithLifecycle()
    val position by PlayerHub.position.collectAsStateWithLifecycle()
    val duration by PlayerHub.duration.collectAsStateWithLifecycle()
    val playing by PlayerHub.isPlaying.collectAsStateWithLifecycle()
    val buffering by PlayerHub.buffering.collectAsStateWithLifecycle()
    val shuffle by PlayerHub.shuffle.collectAsStateWithLifecycle()
    val repeat by PlayerHub.repeatMode.collectAsStateWithLifecycle()
    // The thumb follows the finger while seeking; the seek happens on release.
    var seeking by remember { mutableStateOf<Float?>(null) }
    // The song counts as liked when any entry in Library.liked has its id. The check walks the
    // list on each recomposition.
    val isLiked = liked.any { it.id == song.id }
    // The two weighted spacers split the free height evenly above and below the square artwork.
    Spacer(Modifier.weight(1f))
    Artwork(song.thumbnail, Modifier.fillMaxWidth().aspectRatio(1f), RoundedCornerShape(20.dp), 1080)
    Spacer(Modifier.weight(1f))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(song.title, color = Color.White, style = MaterialTheme.typography.headlineMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artistText, color = Color.White.copy(alpha = 0.65f), style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = { Library.toggleLike(song) }) {
            Icon(
                if (isLiked) CometIcons.heartFilled else CometIcons.heart,
                stringResource(if (isLiked) R.string.unlike else R.string.like),
                tint = Color.White,
            )
        }
        IconButton(onClick = { Menu.song(song) }) { Icon(CometIcons.more, null, tint = Color.White) }
    }
    // While seeking is null, the value is position divided by duration, clamped to 0..1, or 0
    // while duration is 0 or less. For example, 90000 of 180000 ms gives 0.5. On release, 0.5
    // times 180000 seeks to 90000 ms. Clearing seeking afterwards lets the thumb follow playback
    // again.
    Slider(
        value = seeking ?: if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f,
        onValueChange = { seeking = it },
        onValueChangeFinished = {
            seeking?.let { PlayerHub.seekTo((it * duration).toLong()) }
            seeking = null
        },
        colors = SliderDefaults.colors(thumbColor = Color.White, activeTrackColor = Color.White, inactiveTrackColor = Color.White.copy(alpha = 0.25f)),
    )
    Row {
        // The labels show the live position, not the dragged thumb, formatted by mmss.
        Text(mmss(position), color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.weight(1f))
        Text(mmss(duration), color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.labelMedium)
    }
    Row(
        Modifier.fillMaxWidth().padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = PlayerHub::toggleShuffle) {
            Icon(CometIcons.shuffle, stringResource(R.string.shuffle), tint = if (shuffle) CometAccent else Color.White)
        }
        // The previous and next icons are the shared lambdas from ComposableSingletonsPlayerUi,
        // whose descriptions come from string resources.
        IconButton(PlayerHub::previous, content = ComposableSingletonsPlayerUi.previousIcon)
        // The play button is a 72dp white circle. clip comes before clickable, so the ripple stays
        // round.
        Box(
            Modifier.size(72.dp).clip(CircleShape).background(Color.White).clickable(onClick = PlayerHub::toggle),
            contentAlignment = Alignment.Center,
        ) {
            if (buffering) {
                CircularProgressIndicator(Modifier.size(30.dp), color = Color.Black, strokeWidth = 3.dp)
            } else {
                Icon(
                    if (playing) CometIcons.pause else CometIcons.play,
                    stringResource(if (playing) R.string.pause else R.string.play),
                    Modifier.size(36.dp),
                    Color.Black,
                )
            }
        }
        IconButton(PlayerHub::next, content = ComposableSingletonsPlayerUi.nextIcon)
        // REPEAT_MODE_ONE shows the repeat-one icon. Any mode other than REPEAT_MODE_OFF gets the
        // accent tint, so repeating everything shows the plain icon in the accent colour.
        IconButton(onClick = PlayerHub::cycleRepeat) {
            Icon(
                if (repeat == Player.REPEAT_MODE_ONE) CometIcons.repeatOne else CometIcons.repeat,
                null,
                tint = if (repeat != Player.REPEAT_MODE_OFF) CometAccent else Color.White,
            )
        }
    }
    Spacer(Modifier.height(16.dp))
}

@Composable
private fun ColumnScope.LyricsView(song: Song) {
    // Empty while loading: fetch answers null, never an empty list, when a song has no lyrics.
    val lines by produceState<List<LyricLine>?>(emptyList(), song.id) {
        // The value resets to empty before the fetch, so a change of song shows the spinner
        // instead of the previous song's lines while fetch runs.
        value = emptyList()
        value = LyricsProvider.fetch(song)
    }
    val position by PlayerHub.position.collectAsStateWithLifecycle()
    val list = lines
    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
        when {
            list == null -> Text(stringResource(R.string.no_lyrics), color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.titleMedium)
            list.isEmpty() -> CircularProgressIndicator(color = Color.White)
            else -> {
                // The active line is the last line whose timeMs is at or before position, or -1
                // before the first line. Example: with lines at 0, 5000 and 9000 ms and a position
                // of 7000, active is 1.
                val active = list.indexOfLast { it.timeMs <= position }
                val state = rememberLazyListState()
                // The top padding keeps the active line a third of the way down.
                LaunchedEffect(active) { if (active >= 0) state.animateScrollToItem(active) }
                // The 240dp bottom padding lets even the last lines scroll up to the same spot.
                LazyColumn(Modifier.fillMaxSize(), state, PaddingValues(top = 120.dp, bottom = 240.dp)) {
                    // syncedLyricsItems receives the lines together with the active index.
                    syncedLyricsItems(list, active)
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.QueueView() {
    val queue by PlayerHub.queue.collectAsStateWithLifecycle()
    // This stays a State and is handed to each item. Here only its value for the starting position
    // is read.
    val idxState = PlayerHub.queueIndex.collectAsStateWithLifecycle()
    // The list starts at the current index, with -1 raised to 0. This initial index applies only
    // when the state is first created, so the list does not jump when the index later changes.
    val state = rememberLazyListState(idxState.value.coerceAtLeast(0))
    // The list takes the weighted height left below the header row.
    LazyColumn(Modifier.weight(1f).fillMaxWidth(), state) {
        // The key holds the index too: playNext and enqueue may queue one id twice.
        items(
            queue.size,
            key = QueueItemKey({ i, s -> "$i:${(s as Song).id}" }, queue),
            contentType = QueueItemContentType(queue),
        ) { QueueViewItemContent(it, queue[it], idxState) }
    }
}

// m:ss, e.g. 215000 ms gives 3:35.
private fun mmss(ms: Long) = "${ms / 60000}:${(ms / 1000 % 60).toString().padStart(2, '0')}"
