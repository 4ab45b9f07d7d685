/*
 * Shows lists of songs in a scrolling page with a heading row, then one row per song. Four page
 * functions feed that page: liked songs, history, completed downloads and a user playlist. Each
 * page function collects its source flow with lifecycle awareness, so the list recomposes when
 * that flow emits. The playlist page finds its playlist by id, adds rename and delete buttons to
 * the heading, and leaves when the playlist is gone.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.exoplayer.offline.Download
import com.rentanex.music.R
import com.rentanex.music.data.Library
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.LocalNavigator

/**
 * A pushed page listing [songs] under [title]; a row tap plays the list from that row. With a
 * [userPlaylistId] the rows' menus offer removal from that playlist, and an empty list says so.
 */
@Composable
fun SongListPage(
    title: String,
    songs: List<Song>,
    contentPadding: PaddingValues,
    userPlaylistId: String? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // contentPadding is applied inside the scrolling area, so the first and last rows can clear
    // surrounding bars and still scroll beneath them.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = contentPadding) {
        // A fixed spacer item always comes before the heading, whether or not the list is empty.
        item(content = ComposableSingletonsLibraryScreens.songListTopSpacer)
        item {
            // The title takes the remaining width through weight(1f), so the caller's actions stay
            // at the end of the row. A long title wraps to two lines and then ends in an ellipsis.
            Row(
                Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    title, Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.displaySmall, maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // The actions run in RowScope, so callers can place buttons in the same row as the
                // title.
                actions()
            }
        }
        // Rows are keyed by song id, so Compose keeps each row's state when songs are added,
        // removed or moved. Ids must be unique in the list, because lazy list keys must be unique.
        // Each row receives the whole list and its own index.
        items(songs.size, key = { songs[it].id }) { SongListItemContent(songs, songs, userPlaylistId)(this, it) }
        // Only a user playlist shows a message when it is empty. The liked, history and downloads
        // pages show just the heading.
        if (songs.isEmpty() && userPlaylistId != null) item(content = emptyPlaylistItem)
    }
}

@Composable
fun LikedPage(contentPadding: PaddingValues) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the started state,
    // and it resumes with the latest list.
    val liked by Library.liked.collectAsStateWithLifecycle()
    SongListPage(stringResource(R.string.liked_songs), liked, contentPadding)
}

@Composable
fun HistoryPage(contentPadding: PaddingValues) {
    val history by Library.history.collectAsStateWithLifecycle()
    SongListPage(stringResource(R.string.history), history, contentPadding) {
        // The trailing lambda becomes the heading's actions. Clearing goes through Library, and
        // the emptied list comes back through the history flow.
        TextButton(Library::clearHistory, content = ComposableSingletonsLibraryScreens.clearText)
    }
}

/** Completed downloads only; removal goes through each row's song menu. */
@Composable
fun DownloadsPage(contentPadding: PaddingValues) {
    val downloads by PlayerHub.downloads.collectAsStateWithLifecycle()
    // Queued, running and failed downloads are left out. Any download for which songOf returns
    // null is dropped, and the order follows the map's values.
    val songs = downloads.values.filter { it.state == Download.STATE_COMPLETED }.mapNotNull(PlayerHub::songOf)
    SongListPage(stringResource(R.string.downloads), songs, contentPadding)
}

/** A local playlist with rename and delete; a playlist that no longer exists pops the page. */
@Composable
fun UserPlaylistPage(id: String, contentPadding: PaddingValues) {
    val nav = LocalNavigator.current
    val playlists by Library.playlists.collectAsStateWithLifecycle()
    val playlist = playlists.firstOrNull { it.id == id }
    // rememberSaveable keeps the rename dialog open across activity recreation.
    var renaming by rememberSaveable { mutableStateOf(false) }
    // A playlist can vanish through its own delete button or from elsewhere. The effect keyed on
    // Unit pops the page once, and the early return draws nothing meanwhile.
    if (playlist == null) {
        LaunchedEffect(Unit) { nav.pop() }
        return
    }
    // Passing the id turns on the removal entries in the row menus and the empty-playlist message.
    SongListPage(playlist.name, playlist.songs, contentPadding, id) {
        IconButton({ renaming = true }, content = ComposableSingletonsLibraryScreens.renameIcon)
        // The page is popped right after the delete rather than waiting for the playlists flow to
        // drop the entry.
        IconButton({ Library.deletePlaylist(id); nav.pop() }, content = ComposableSingletonsLibraryScreens.deletePlaylistIcon)
    }
    if (renaming) {
        // The same string serves as the dialog's title and its confirm label. The trailing lambda
        // resets renaming, which hides the dialog.
        PlaylistNameDialog(stringResource(R.string.rename), stringResource(R.string.rename), playlist.name,
            { Library.renamePlaylist(id, it) }) { renaming = false }
    }
}
