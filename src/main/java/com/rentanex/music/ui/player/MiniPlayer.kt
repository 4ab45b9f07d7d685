/*
 * Renders the collapsed player bar from three PlayerHub flows: the current song, isPlaying and
 * buffering. They are collected with collectAsStateWithLifecycle, so the bar recomposes as
 * playback changes and stops collecting while the lifecycle is below started. The bar is drawn on
 * a GlassSurface over the given backdrop, and its foreground colour follows LocalGlassDark. Taps
 * split three ways: the play/pause and next buttons act on PlayerHub, and any other tap calls
 * onExpand.
 */
package com.rentanex.music.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentanex.music.R
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.Artwork
import com.rentanex.music.ui.glass.GlassBackdrop
import com.rentanex.music.ui.glass.GlassSurface
import com.rentanex.music.ui.glass.LocalGlassDark
import com.rentanex.music.ui.icons.CometIcons

/**
 * The glass mini player above the tab bar, 64dp high as MorphChrome reserves: artwork, title and
 * artists, play/pause and next. A tap anywhere else opens the full player.
 */
@Composable
fun MiniPlayer(backdrop: GlassBackdrop, onExpand: () -> Unit, modifier: Modifier = Modifier) {
    // The early return comes before anything is emitted, so the whole bar, 64dp surface included,
    // disappears while current is null.
    val song = PlayerHub.current.collectAsStateWithLifecycle().value ?: return
    val playing by PlayerHub.isPlaying.collectAsStateWithLifecycle()
    val buffering by PlayerHub.buffering.collectAsStateWithLifecycle()
    // White text and icons on dark glass, and a near-black otherwise. The title, the artists at
    // 0.6 alpha, the spinner and the icons all share this colour.
    val fg = if (LocalGlassDark.current) Color.White else Color(0xFF111116)
    GlassSurface(backdrop, 32.dp, modifier.height(64.dp)) {
        // The clip uses the surface's 32dp radius, so the ripple stays inside the rounded ends.
        // The buttons consume their own taps, so only the rest of the row calls onExpand.
        Row(
            Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(32.dp))
                .clickable(onClick = onExpand)
                .padding(start = 10.dp, end = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A small round thumbnail, requested at 160px to match its 44dp size.
            Artwork(song.thumbnail, Modifier.size(44.dp), CircleShape, 160)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(song.title, color = fg, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(song.artistText, color = fg.copy(alpha = 0.6f), style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // While the stream loads, a spinner stands in for play/pause.
            if (buffering) {
                // The 12dp padding around the 24dp spinner gives it roughly the footprint of the
                // icon button it replaces.
                CircularProgressIndicator(Modifier.padding(12.dp).size(24.dp), color = fg, strokeWidth = 2.dp)
            } else {
                // Both the icon and its content description switch on playing, so screen readers
                // announce the action a tap will take.
                IconButton(onClick = PlayerHub::toggle) {
                    Icon(
                        if (playing) CometIcons.pause else CometIcons.play,
                        stringResource(if (playing) R.string.pause else R.string.play),
                        Modifier.size(26.dp),
                        fg,
                    )
                }
            }
            IconButton(onClick = PlayerHub::next) {
                Icon(CometIcons.next, stringResource(R.string.next), Modifier.size(24.dp), fg)
            }
        }
    }
}
