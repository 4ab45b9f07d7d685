/*
 * Fixed grid-item composables for the onboarding grid: a genres step heading and a loading
 * placeholder. Their LazyGridItemScope receiver fits them into grid item content.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentanex.music.R

// Shared, capture-free composable content blocks used by the onboarding grid.
internal object ComposableSingletonsOnboarding {
    /**
     * Passes localized title and description strings to StepTitle with 8dp of bottom padding.
     */
    internal val genresTitle: @Composable LazyGridItemScope.() -> Unit = {
        StepTitle(
            title = stringResource(R.string.choose_genres),
            description = stringResource(R.string.choose_genres_desc),
            bottomPadding = 8.dp
        )
    }

    /**
     * Fills the grid row's width and adds 48dp of padding on every side, so the 32dp spinner sits
     * centered in a wide empty band.
     */
    internal val artistsLoading: @Composable LazyGridItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(48.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 3.dp
            )
        }
    }
}
