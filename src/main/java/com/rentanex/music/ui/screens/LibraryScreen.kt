/*
 * Builds the library tab as one lazy list: fixed rows that push the Liked, History and Downloads
 * routes, a horizontal shelf of followed artists, then a playlists heading, a "new playlist" row
 * and one row per playlist. Followed artists and playlists are collected from Library's flows, so
 * the list recomposes whenever either changes. A saveable creating flag links the "new playlist"
 * row to PlaylistNameDialog. The dialog hands the typed name to Library.createPlaylist and clears
 * the flag when it closes. Static item bodies such as the header, the playlists title, the field
 * label and the cancel text come from ComposableSingletonsLibraryScreens.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentanex.music.R
import com.rentanex.music.data.Library
import com.rentanex.music.ui.LocalNavigator
import com.rentanex.music.ui.Route
import com.rentanex.music.ui.common.ShelfTitle
import com.rentanex.music.ui.icons.CometIcons

/**
 * The Library tab: Liked / History / Downloads rows, followed artists, and the user's playlists
 * with a "new playlist" row that asks for a name.
 */
@Composable
fun LibraryScreen(contentPadding: PaddingValues) {
    val nav = LocalNavigator.current
    val followed by Library.followedArtists.collectAsStateWithLifecycle()
    val playlists by Library.playlists.collectAsStateWithLifecycle()
    // rememberSaveable keeps an open dialog open across configuration changes, not only across
    // recompositions.
    var creating by rememberSaveable { mutableStateOf(false) }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = contentPadding) {
        item(content = ComposableSingletonsLibraryScreens.libraryHeader)
        item { LibraryRow(CometIcons.heartFilled, stringResource(R.string.liked_songs)) { nav.push(Route.Liked) } }
        item { LibraryRow(CometIcons.history, stringResource(R.string.history)) { nav.push(Route.History) } }
        item { LibraryRow(CometIcons.downloaded, stringResource(R.string.downloads)) { nav.push(Route.Downloads) } }
        // With no followed artists the whole item, heading included, is left out rather than shown
        // as an empty shelf.
        if (followed.isNotEmpty()) item {
            Column {
                ShelfTitle(stringResource(R.string.followed_artists))
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keys are artist ids, so rows keep their identity when the list reorders; ids
                    // must be unique within the list, since lazy lists reject duplicate keys.
                    // ArtistItemContent returns an item body that is invoked at once with this
                    // item scope and the index.
                    items(followed.size, key = { followed[it].id }) { ArtistItemContent(followed, nav)(this, it) }
                }
            }
        }
        item(content = ComposableSingletonsLibraryScreens.playlistsTitle)
        // Only raises the flag; the dialog itself is composed outside the LazyColumn, below.
        item { LibraryRow(CometIcons.add, stringResource(R.string.new_playlist)) { creating = true } }
        // Same keying rule as the artist shelf: each playlist id must be unique among the
        // playlists.
        items(playlists.size, key = { playlists[it].id }) { PlaylistItemContent(playlists, nav)(this, it) }
        item { Spacer(Modifier.height(24.dp)) }
    }

    // The dialog starts from an empty name. Its confirm button calls onConfirm and then onDismiss,
    // so creating is reset whether the user confirms or cancels.
    if (creating) {
        PlaylistNameDialog(stringResource(R.string.new_playlist), stringResource(R.string.create), "",
            { Library.createPlaylist(it) }) { creating = false }
    }
}

/** A 56dp icon tile, a label and a chevron; the whole row is the click target. */
@Composable
private fun LibraryRow(icon: ImageVector, text: String, onClick: () -> Unit) {
    // clickable comes before padding, so taps on the padded margin also trigger the row.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(56.dp).clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the label take the leftover width, which pushes the chevron to the row's
        // end.
        Text(text, Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge)
        Icon(CometIcons.chevronRight, null, Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Asks for a playlist name, starting from [initial]; confirming passes the typed text to
 * [onConfirm] (Library turns a blank name into a default or keeps the old one). Both buttons close.
 */
@Composable
internal fun PlaylistNameDialog(
    title: String,
    confirm: String,
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // initial is read only when the state is first created; a later change to initial does not
    // overwrite text the user has typed.
    var name by rememberSaveable { mutableStateOf(initial) }
    // Dismissing by tapping outside or pressing back calls only onDismiss, so the typed name is
    // dropped without reaching onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                name, { name = it }, singleLine = true,
                label = ComposableSingletonsLibraryScreens.playlistNameLabel,
            )
        },
        confirmButton = { TextButton({ onConfirm(name); onDismiss() }) { Text(confirm) } },
        dismissButton = { TextButton(onDismiss, content = ComposableSingletonsLibraryScreens.cancelText) },
    )
}
