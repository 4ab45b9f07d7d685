package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentanex.music.R
import com.rentanex.music.ui.common.EmptyBox
import com.rentanex.music.ui.common.LoadingBox
import com.rentanex.music.ui.icons.CometIcons

/**
 * Top-level lambda values give every caller one shared instance rather than a new lambda at each
 * call site. The 80dp height gives the loading row a fixed size.
 */
internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBox(Modifier.height(80.dp))
}

/**
 * Tinted with onBackground so the icon follows the theme's text colour.
 */
internal val downloadIcon: @Composable () -> Unit = {
    Icon(
        CometIcons.download,
        contentDescription = stringResource(R.string.download),
        tint = MaterialTheme.colorScheme.onBackground
    )
}

internal val emptyPlaylistItem: @Composable LazyItemScope.() -> Unit = {
    EmptyBox(stringResource(R.string.empty_playlist))
}

internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
}
