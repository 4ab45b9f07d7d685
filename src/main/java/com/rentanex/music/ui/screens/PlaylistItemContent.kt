/*
 * Draws one saved playlist as a full-width tappable row: artwork, then name and song count, then a
 * chevron. A tap pushes the user-playlist route for that playlist's id. The class holds the
 * playlist list and the navigator, and reads the entry at the given index each time it composes,
 * so the index must be within the list.
 */
package com.rentanex.music.ui.screens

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
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rentanex.music.R
import com.rentanex.music.data.LocalPlaylist
import com.rentanex.music.ui.Navigator
import com.rentanex.music.ui.Route
import com.rentanex.music.ui.common.Artwork
import com.rentanex.music.ui.icons.CometIcons

internal class PlaylistItemContent(
    private val items: List<LocalPlaylist>,
    private val nav: Navigator
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val playlist = items[index]
        // The clickable modifier comes before padding, so the 16 dp and 8 dp padding is part of
        // the tappable area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { nav.push(Route.UserPlaylist(playlist.id)) }
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The artwork uses the first song's thumbnail. An empty playlist passes null here.
            Artwork(
                playlist.songs.firstOrNull()?.thumbnail,
                modifier = Modifier.size(56.dp),
                shape = RoundedCornerShape(10.dp),
                sizePx = 200,
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the text column all the width left over, which keeps the chevron at
            // the row's end even for long names.
            Column(Modifier.weight(1f)) {
                // A long name is cut to one line and ends with an ellipsis.
                Text(
                    playlist.name, color = MaterialTheme.colorScheme.onBackground,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The count comes from the size of the songs list, so an empty playlist shows 0 in
                // the songs_count string.
                Text(
                    stringResource(R.string.songs_count, playlist.songs.size),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The null content description marks the chevron as decorative.
            Icon(
                CometIcons.chevronRight,
                null,
                Modifier.size(18.dp),
                MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
