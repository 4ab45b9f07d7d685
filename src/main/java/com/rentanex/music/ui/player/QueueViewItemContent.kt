/*
 * Renders one playback-queue row with artwork, title and artist. The row takes its position and a
 * shared current-index state, tints itself when the two match, and passes SkipToQueueItem(index)
 * as its click handler. Non-current rows also get a button that calls PlayerHub.removeAt with the
 * same index.
 */
package com.rentanex.music.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.Artwork

@Composable
internal fun LazyItemScope.QueueViewItemContent(index: Int, song: Song, currentIndexState: State<Int>) {
    // Reading the state value here makes the row recompose when the current index changes. For
    // example, index 3 with value 3 is tinted and shows no remove button.
    val isCurrent = index == currentIndexState.value
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (isCurrent) Color.White.copy(alpha = 0.14f) else Color.Transparent)
            .clickable(onClick = SkipToQueueItem(index))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(song.thumbnail, Modifier.size(46.dp), RoundedCornerShape(8.dp), 160)
        Spacer(Modifier.width(12.dp))
        // The weight gives the text column the leftover width, so long titles get an ellipsis
        // instead of pushing the button off the row.
        Column(Modifier.weight(1f)) {
            Text(song.title, color = Color.White, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artistText, color = Color.White.copy(0.6f), style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The current row gets no remove button.
        if (!isCurrent) {
            // Removal is by queue position, not by song.
            IconButton(onClick = { PlayerHub.removeAt(index) }) {
                Text("✕", color = Color.White.copy(0.5f), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
