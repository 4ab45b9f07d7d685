package com.rentanex.music.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentanex.music.R
import com.rentanex.music.data.Prefs
import com.rentanex.music.ui.common.LargeHeader
import com.rentanex.music.ui.common.EmptyBox
import com.rentanex.music.ui.common.LoadingBox

/**
 * The receiver is RowScope because TextButton's content slot runs inside a Row.
 */
private val clearButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.clear), color = MaterialTheme.colorScheme.primary)
}

private val loadingHeightItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBox(Modifier.height(80.dp))
}

private val noResultsItem: @Composable LazyItemScope.() -> Unit = {
    EmptyBox(stringResource(R.string.no_results))
}

private val recentSearchesHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 8.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f takes all leftover width, which pushes the Clear button to the row's end.
        Text(
            stringResource(R.string.recent_searches),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f)
        )
        // Tapping Clear empties recent searches in Prefs at once, with no confirmation step.
        TextButton(onClick = { Prefs.clearRecentSearches() }, content = clearButtonText)
    }
}

private val searchHeaderItem: @Composable LazyItemScope.() -> Unit = {
    LargeHeader(stringResource(R.string.tab_search))
}

/**
 * Unlike loadingHeightItem, no modifier is passed, so LoadingBox keeps its own default sizing.
 */
private val searchLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBox()
}
