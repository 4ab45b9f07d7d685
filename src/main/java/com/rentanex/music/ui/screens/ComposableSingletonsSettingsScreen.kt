/*
 * Holds the settings screen's fixed composable pieces as lambda values in one object, so each
 * lambda is built once and the same instance is handed over on every recomposition. Most take a
 * LazyItemScope receiver and serve as rows of a lazy settings list, in order: top gap, title,
 * credits card, the group headings, the about group and a bottom gap. aboutTexts is not a list row
 * but the content handed to Group. glassPreviewControls is BoxScope content, drawn as a playback
 * preview inside a glass surface.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentanex.music.R
import com.rentanex.music.ui.LocalNavigator
import com.rentanex.music.ui.icons.CometIcons

/**
 * Each val is set once when the object is first used and never reassigned.
 */
internal object ComposableSingletonsSettingsScreen {

    val topSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(44.dp))
    }

    /**
     * The row's padding is uneven: 20dp at the start, 16dp at the end and 8dp below, with no top
     * padding.
     */
    val settingsTitle: @Composable LazyItemScope.() -> Unit = {
        val navigator = LocalNavigator.current
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 16.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the title take all the row width left after the padding.
            Text(
                text = stringResource(R.string.settings),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.displaySmall
            )
        }
    }

    val creditsCard: @Composable LazyItemScope.() -> Unit = {
        CreditsCard()
    }

    /**
     * Each heading looks up its string during composition, so the text follows the current locale
     * and resources.
     */
    val audioTitle: @Composable LazyItemScope.() -> Unit = {
        GroupTitle(stringResource(R.string.settings_audio))
    }

    val playbackTitle: @Composable LazyItemScope.() -> Unit = {
        GroupTitle(stringResource(R.string.settings_playback))
    }

    val lookTitle: @Composable LazyItemScope.() -> Unit = {
        GroupTitle(stringResource(R.string.settings_look))
    }

    val storageTitle: @Composable LazyItemScope.() -> Unit = {
        GroupTitle(stringResource(R.string.settings_storage))
    }

    val aboutTitle: @Composable LazyItemScope.() -> Unit = {
        GroupTitle(stringResource(R.string.settings_about))
    }

    /**
     * Has no receiver because it is passed to Group rather than placed as a list row; the second
     * text has bottom padding only.
     */
    val aboutTexts: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.about_text),
            modifier = Modifier.padding(vertical = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = stringResource(R.string.about_disclaimer),
            modifier = Modifier.padding(bottom = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * aboutTexts is read only when this lambda runs, after the object is fully built, so the order
     * of declarations here does not matter.
     */
    val aboutGroup: @Composable LazyItemScope.() -> Unit = {
        Group(aboutTexts)
    }

    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    // Playback controls preview shown inside the glass surface
    val glassPreviewControls: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icons have no content description and a fixed white tint; play is set to 30dp,
            // while previous and next keep the Icon default size.
            Icon(CometIcons.previous, contentDescription = null, tint = Color.White)
            Icon(
                CometIcons.play,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = Color.White
            )
            Icon(CometIcons.next, contentDescription = null, tint = Color.White)
        }
    }
}
