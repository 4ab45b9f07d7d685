/*
 * Fixed composable lambdas for the library screens: a large tab header, a playlists section title,
 * a top spacer, cancel and clear button labels, a playlist-name field label, and rename and delete
 * icons. The receiver type of each value decides where it can be passed: LazyItemScope values go
 * into lazy list items, RowScope values into button content, and plain lambdas into label or icon
 * slots. Text is read with stringResource during composition, so it follows the current locale.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentanex.music.R
import com.rentanex.music.ui.common.LargeHeader
import com.rentanex.music.ui.icons.CometIcons

// Shared, capture-free composable content blocks used by the library screens.
internal object ComposableSingletonsLibraryScreens {
    internal val libraryHeader: @Composable LazyItemScope.() -> Unit = {
        LargeHeader(stringResource(R.string.tab_library))
    }

    /**
     * The padding sets the title 20dp from the start edge, with 24dp above it and 8dp below it
     * before the playlist rows.
     */
    internal val playlistsTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.playlists),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.padding(start = 20.dp, top = 24.dp, bottom = 8.dp)
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons such as TextButton.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val playlistNameLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.playlist_name))
    }

    /**
     * A blank 44dp lazy item placed ahead of the songs to push the first row down.
     */
    internal val songListTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(44.dp))
    }

    /**
     * Uses the primary color, unlike cancelText, which keeps the button's default content color.
     */
    internal val clearText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.clear),
            color = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The contentDescription gives screen readers a label for this icon-only control.
     */
    internal val renameIcon: @Composable () -> Unit = {
        Icon(CometIcons.edit, contentDescription = stringResource(R.string.rename), tint = MaterialTheme.colorScheme.onBackground)
    }

    internal val deletePlaylistIcon: @Composable () -> Unit = {
        Icon(CometIcons.trash, contentDescription = stringResource(R.string.delete_playlist), tint = MaterialTheme.colorScheme.onBackground)
    }
}
