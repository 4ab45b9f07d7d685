/*
 * Renders the Search tab list in one of three modes. It compares the field's query with the last
 * submitted text from LocalSearch: suggestions while the two differ, results once they match, and
 * recent searches from Prefs when the query is blank. Results live in a SearchResults object
 * rebuilt for each submitted text. One effect loads its first page, retried by bumping its attempt
 * counter, and another asks for more pages when the list nears its end. The top-level lambdas are
 * fixed item contents. The row composables and submit are helpers for the item builders.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.rentanex.music.R
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.MusicItem
import com.rentanex.music.ui.LocalNavigator
import com.rentanex.music.ui.LocalSearch
import com.rentanex.music.ui.SearchState
import com.rentanex.music.ui.common.Artwork
import com.rentanex.music.ui.common.captionOf
import com.rentanex.music.ui.common.ErrorBox
import com.rentanex.music.ui.common.LargeHeader
import com.rentanex.music.ui.common.EmptyBox
import com.rentanex.music.ui.common.LoadingBox
import com.rentanex.music.ui.common.rememberLoad

/**
 * Label of the clear button in the recent-searches header.
 */
private val clearButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.clear), color = MaterialTheme.colorScheme.primary)
}

/**
 * Trailing row shown while a next-page token exists.
 */
private val loadingHeightItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBox(Modifier.height(80.dp))
}

private val noResultsItem: @Composable LazyItemScope.() -> Unit = {
    EmptyBox(stringResource(R.string.no_results))
}

/**
 * Header of the recent list. Clearing empties Prefs.recentSearches, after which that branch no
 * longer renders.
 */
private val recentSearchesHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 8.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(R.string.recent_searches),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f)
        )
        TextButton(onClick = { Prefs.clearRecentSearches() }, content = clearButtonText)
    }
}

private val searchHeaderItem: @Composable LazyItemScope.() -> Unit = {
    LargeHeader(stringResource(R.string.tab_search))
}

private val searchLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBox()
}

/**
 * The Search tab below the chrome's search field: recent searches while the field is empty,
 * suggestions while typing, then the paged results of the submitted query.
 */
@Composable
fun SearchScreen(contentPadding: PaddingValues) {
    val search = LocalSearch.current
    val nav = LocalNavigator.current
    val focus = LocalFocusManager.current
    val recent by Prefs.recentSearches.collectAsStateWithLifecycle()
    val query = search.query
    val submitted = search.submitted
    // Example: query "abc" with "ab" submitted means typing, so suggestions show. When the query
    // equals the submitted text, results show. A blank query shows neither, and recent searches
    // appear if there are any.
    val typing = query.isNotBlank() && query != submitted
    val showResults = query.isNotBlank() && !typing
    // A failed suggestion load shows no rows; the results below keep their own retry.
    val suggestions = if (typing) rememberLoad("sugg:$query") { InnerTube.suggestions(query) }.data.orEmpty() else emptyList()
    // A new SearchResults is made whenever the submitted text changes, which drops the previous
    // results and paging state.
    val results = remember(submitted) { SearchResults(submitted, "") }
    // Keyed on attempt, so the retry button's attempt++ runs loadFirst again. No load runs while
    // nothing is submitted.
    if (submitted.isNotEmpty()) LaunchedEffect(results, results.attempt) { results.loadFirst() }

    val list = rememberLazyListState()
    // Same rule as the collection page: the last visible index is within five of the item count.
    val nearEnd by remember {
        derivedStateOf { (list.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= list.layoutInfo.totalItemsCount - 5 }
    }
    // Keyed on the token too, so a page that arrives while the end is still in view asks for the next.
    LaunchedEffect(nearEnd, results, results.token, showResults) {
        // showResults keeps scrolling in the suggestion or recent lists from paging results.
        if (nearEnd && showResults) results.loadMore()
    }

    LazyColumn(Modifier.fillMaxSize(), list, contentPadding) {
        item(content = searchHeaderItem)
        when {
            // SuggestionItem builds each row's content, which is then called with this item scope
            // and the index.
            typing -> items(suggestions.size) { SuggestionItem(suggestions, search, focus)(this, it) }
            showResults -> {
                // Error, loading and empty are exclusive states. Result rows are still emitted
                // after them, and there are none while the item list is empty.
                if (results.failed) item { ErrorBox(retry = { results.attempt++ }) }
                else if (!results.loadedOnce) item(content = searchLoadingItem)
                else if (results.items.isEmpty()) item(content = noResultsItem)
                // Items are keyed by id, so result ids must be unique across pages.
                items(results.items.size, key = { results.items[it].id }) { MusicItemRow(results.items, nav)(this, it) }
                // The row stays while a next token exists, and it counts toward the near-end
                // check.
                if (results.token != null) item(content = loadingHeightItem)
            }
            // Only reached when neither suggestions nor results are showing.
            recent.isNotEmpty() -> {
                item(content = recentSearchesHeaderItem)
                items(recent.size) { HistoryItem(recent, search, focus)(this, it) }
            }
        }
    }
}

/** A 52dp tappable row: leading icon, then one line of text. */
@Composable
internal fun SuggestionRow(text: String, icon: ImageVector, onClick: () -> Unit) {
    // clickable is placed before the horizontal padding, so the full width and height of the row
    // respond to taps.
    Row(
        Modifier.fillMaxWidth().height(52.dp).clickable(onClick = onClick).padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(20.dp), MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(16.dp))
        Text(
            text, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Runs the search for [text] (which records it) and closes the keyboard. */
internal fun submit(search: SearchState, focus: FocusManager, text: String) {
    search.submit(text)
    focus.clearFocus()
}

/** A result that is not a song: artwork (round for artists), title and subtitle. */
@Composable
internal fun ResultRow(item: MusicItem, onClick: () -> Unit) {
    // captionOf supplies the title, subtitle and thumbnail, so this row handles any MusicItem kind
    // the same way.
    val (title, subtitle, thumbnail) = captionOf(item)
    Row(
        Modifier.fillMaxWidth().height(64.dp).clickable(onClick = onClick).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Artists get circular artwork; every other item gets an 8dp rounded square.
        Artwork(
            thumbnail, Modifier.size(48.dp),
            shape = if (item is ArtistItem) CircleShape else RoundedCornerShape(8.dp), sizePx = 200,
        )
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the text the width left after the artwork, so long lines ellipsize
        // instead of pushing the row.
        Column(Modifier.weight(1f)) {
            Text(
                title, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text(
                subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
