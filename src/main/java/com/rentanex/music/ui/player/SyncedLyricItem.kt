package com.rentanex.music.ui.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rentanex.music.net.LyricLine
import com.rentanex.music.playback.PlayerHub

/**
 * One synced lyric row: the current line is fully opaque and slightly larger, past and
 * upcoming lines are dimmed. Tapping a row seeks playback to the start of that line.
 */
@Composable
internal fun LazyItemScope.SyncedLyricItem(index: Int, line: LyricLine, current: Int) {
    val isCurrent = index == current
    // Past lines dim more (0.32) than upcoming ones (0.45). The 300 ms tween fades each change.
    val a by animateFloatAsState(if (isCurrent) 1f else if (index < current) 0.32f else 0.45f, tween(300), label = "line")
    // Empty lines show a note so the row stays visible and tappable.
    val base = line.text.ifEmpty { "♪" }
    // The fixed 32sp line height stays the same when size moves between 24sp and 26sp.
    Text(base, color = Color.White.copy(alpha = a), fontSize = if (isCurrent) 26.sp else 24.sp, lineHeight = 32.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.fillMaxWidth().clickable { PlayerHub.seekTo(line.timeMs) }.padding(vertical = 10.dp))
}
