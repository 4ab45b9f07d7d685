/*
 * Builds the New and Radio tab screens as lazy columns. NewScreen shows two independent loads,
 * each with its own loading, error-with-retry or content state: releases of followed artists,
 * gathered by releasesFrom from their artist pages, and the general new releases from InnerTube.
 * RadioScreen reads follows, likes, history and preferred genres from Library and Prefs. Its mix
 * cards and genre tiles each hand a station-building lambda to the starter from
 * rememberStationStarter. Both screens put ExploreTopBar first and BottomSpacer last, and scroll
 * back to the top when nav.reselect changes to a value above zero.
 */
package com.rentanex.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentanex.music.R
import com.rentanex.music.data.Genres
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.AlbumItem
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.InnerTube
import com.rentanex.music.ui.Tab
import com.rentanex.music.ui.common.ErrorBox
import com.rentanex.music.ui.common.GenreTile
import com.rentanex.music.ui.common.LargeHeader
import com.rentanex.music.ui.common.LoadingBox
import com.rentanex.music.ui.common.MixCard
import com.rentanex.music.ui.common.ShelfTitle
import com.rentanex.music.ui.common.rememberLoad
import com.rentanex.music.ui.common.rememberStationStarter
import com.rentanex.music.ui.icons.CometIcons
import com.rentanex.music.ui.LocalNavigator
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// New: releases of the artists the user follows, gathered from their artist
// pages, shown above the general new releases.

private suspend fun releasesFrom(artists: List<ArtistItem>): List<AlbumItem> = coroutineScope {
    // Only the first 12 artists are loaded, all pages concurrently. Results keep the artists'
    // order, and a null page drops that artist. If any load throws, awaitAll rethrows and
    // coroutineScope cancels the other loads, so the whole call fails.
    val pages = artists.take(12).map { artist ->
        async { loadArtistPage(artist) }
    }.awaitAll().filterNotNull()
    // For each artist, sections whose rows flag is set are skipped. Each remaining section gives
    // at most its first two album items, and other item types are dropped.
    val perArtist = pages.map { page ->
        page.sections
            .filterNot { it.rows }
            .flatMap { section -> section.items.filterIsInstance<AlbumItem>().take(2) }
    }
    // Round-robin across artists; the first occurrence of each album id wins.
    val seen = LinkedHashMap<String, AlbumItem>()
    // Zero when no page loaded, so the loop does nothing and the result is empty.
    val longest = perArtist.maxOfOrNull { it.size } ?: 0
    // Pass i takes each artist's i-th album in turn. For example, A = [a1, a2, a3] and B = [b1]
    // give a1, b1, a2, a3; if b1 shared a1's id, it would be skipped.
    for (i in 0 until longest) for (artistAlbums in perArtist) {
        artistAlbums.getOrNull(i)?.let { seen.putIfAbsent(it.id, it) }
    }
    // LinkedHashMap keeps insertion order, so the list follows the round-robin order with unique
    // ids, which the album row's item keys rely on.
    seen.values.toList()
}

/**
 * Composes the New tab: the followed-artists shelf is one fixed-key item, and each general
 * new-release section follows as its own item.
 */
@Composable
fun NewScreen(contentPadding: PaddingValues) {
    val nav = LocalNavigator.current
    val listState = rememberLazyListState()
    val followed by Library.followedArtists.collectAsStateWithLifecycle()

    // The key is built from the followed ids in order, so ids a and b give "releases:a,b" and any
    // change to the follow list yields a different key for this load.
    val myNew = rememberLoad("releases:" + followed.joinToString(",") { it.id }) {
        releasesFrom(followed)
    }
    val newReleases = rememberLoad("newReleases") { InnerTube.newReleases() }

    // Reruns whenever reselect changes; values of zero or less never scroll, so only a positive
    // count moves the list back to its first item.
    LaunchedEffect(nav.reselect) { if (nav.reselect > 0) listState.animateScrollToItem(0) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = contentPadding,
    ) {
        item { ExploreTopBar(true) }
        item(key = "mine") {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                ShelfTitle(stringResource(R.string.from_your_artists))
                // Branch order matters: with no follows the hint shows even if a result exists,
                // loaded data is shown before any error is checked, and otherwise the loading box
                // shows.
                when {
                followed.isEmpty() -> HintCard(stringResource(R.string.follow_to_see_releases)) {
                    nav.select(Tab.HOME)
                }
                myNew.data != null -> LazyRow(
                    contentPadding = PaddingValues(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // data is read again inside the row's lambda, so orEmpty covers its nullable
                    // type; album ids serve as item keys, which must be unique within the row.
                    val albums = myNew.data.orEmpty()
                    items(albums.size, key = { albums[it].id }) { ItemContent(albums)(this, it) }
                }
                myNew.error != null -> ErrorBox(retry = { myNew.retry() })
                else -> LoadingBox()
            }
            }
        }
        // Section items are keyed by position, so a key matches the same section only while the
        // section order stays the same.
        val sections = newReleases.data
        when {
            sections != null -> sections.forEachIndexed { index, section ->
                item(key = "n$index") { SectionView(section) }
            }
            newReleases.error != null -> item { ErrorBox(retry = { newReleases.retry() }) }
            else -> item { LoadingBox() }
        }
        item { BottomSpacer() }
    }
}

/**
 * Draws a full-width card whose corners are rounded by clipping before the background is painted,
 * so the gradient follows them. The gradient runs from Offset.Zero to Offset.Infinite, corner to
 * corner across the card, and the inner padding insets the icon and text.
 */
@Composable
private fun HintCard(text: String, onClick: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.35f),
                        Color(0xFF2FC7FF).copy(alpha = 0.25f),
                    ),
                    Offset.Zero, Offset.Infinite,
                )
            )
            .padding(18.dp),
    ) {
        Icon(CometIcons.artist, null, tint = MaterialTheme.colorScheme.onBackground, modifier = Modifier.padding(end = 14.dp))
        // weight(1f) gives the text whatever width the icon leaves, so long text wraps instead of
        // widening the row.
        Text(text, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
    }
}

// ----------------------------------------------------------------------------
// Radio: a page of stations; every card starts one through the station starter.
// ----------------------------------------------------------------------------

@Composable
fun RadioScreen(contentPadding: PaddingValues) {
    val nav = LocalNavigator.current
    val listState = rememberLazyListState()
    val followed by Library.followedArtists.collectAsStateWithLifecycle()
    val liked by Library.liked.collectAsStateWithLifecycle()
    val history by Library.history.collectAsStateWithLifecycle()
    val prefGenres by Prefs.genres.collectAsStateWithLifecycle()

    // The key is built from the preferred genre ids in order, so changing the genre preferences
    // gives a different key for the suggestions load.
    val artists = rememberLoad("suggestedArtists:" + prefGenres.joinToString(",")) {
        suggestedArtists(prefGenres)
    }

    // Shared by every mix card and genre tile below and passed to StationsRow; each click gives it
    // a lambda that builds the station.
    val startStation = rememberStationStarter()

    LaunchedEffect(nav.reselect) { if (nav.reselect > 0) listState.animateScrollToItem(0) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = contentPadding,
    ) {
        item { ExploreTopBar(false) }

        // Your own stations: a mix of likes and history, plus a liked and a
        // history station when those lists are not empty.
        if (liked.isNotEmpty() || history.isNotEmpty()) {
            // Added only when likes or history exist. Inside it, the your-mix card always shows,
            // while the liked and history cards each need their own list to be non-empty.
            item(key = "yours") {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    ShelfTitle(stringResource(R.string.your_stations))
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        item {
                            // Like thumbnails come first, then history ones; one of the two lists
                            // may be empty here, but not both.
                            val thumbs = (liked.map { it.thumbnail } + history.map { it.thumbnail })
                            MixCard(
                                title = stringResource(R.string.your_mix),
                                subtitle = stringResource(R.string.your_mix_desc),
                                colors = listOf(Color(0xFF8B7CFF), Color(0xFFE05AA8), Color(0xFFFFA36C)),
                                icon = CometIcons.shuffle,
                                onClick = { startStation { yourMixStation() } },
                                images = thumbs,
                            )
                        }
                        if (liked.isNotEmpty()) item {
                            MixCard(
                                title = stringResource(R.string.radio_liked),
                                subtitle = stringResource(R.string.liked_songs),
                                colors = listOf(Color(0xFFFF5F8F), Color(0xFF8B2C6B)),
                                icon = CometIcons.heartFilled,
                                onClick = { startStation { likedStation() } },
                                images = liked.map { it.thumbnail },
                            )
                        }
                        if (history.isNotEmpty()) item {
                            MixCard(
                                title = stringResource(R.string.radio_history),
                                subtitle = stringResource(R.string.history),
                                colors = listOf(Color(0xFF2FA8E0), Color(0xFF3949AB)),
                                icon = CometIcons.history,
                                onClick = { startStation { historyStation() } },
                                images = history.map { it.thumbnail },
                            )
                        }
                    }
                }
            }
        }

        item(key = "artists") {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // distinctBy keeps the first occurrence, so a followed artist wins over the same
                // suggested one. For example, 10 follows and 10 suggestions sharing 2 ids give 18
                // distinct artists, cut to 16. If both lists are empty, the loading box shows while
                // the suggestions load, a failed load offers Retry and an empty one shows nothing.
                val pick = (followed + (artists.data ?: emptyList())).distinctBy { it.id }.take(16)
                // Follows outrank suggestions: once the user follows anyone,
                // their own artists lead and onboarding picks trail them.
                ShelfTitle(
                    stringResource(
                        if (followed.isEmpty()) R.string.recommended_stations
                        else R.string.stations_artists
                    ),
                )
                if (pick.isEmpty()) {
                    if (artists.error != null) ErrorBox(retry = { artists.retry() })
                    else if (artists.data == null) LoadingBox()
                } else StationsRow(pick, startStation)
            }
        }

        item(key = "genresTitle") { ShelfTitle(stringResource(R.string.browse_genres)) }
        // sortedByDescending on a Boolean puts preferred genres first, and because the sort is
        // stable each group keeps its Genres.all order; chunked(2) then makes rows. For example,
        // genres A, B, C, D, E with C and E preferred give rows [C, E], [A, B], [D].
        Genres.all.sortedByDescending { it.id in prefGenres }.chunked(2).forEachIndexed { row, pair ->
            item(key = "g$row") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 5.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    pair.forEach { genre ->
                        GenreTile(
                            genre = genre,
                            onClick = { startStation { genreStation(genre) } },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // A lone last tile gets a spacer of equal weight beside it, so it keeps half
                    // the row's width like the tiles in full rows.
                    if (pair.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
        item { BottomSpacer() }
    }
}

/**
 * Uses the New tab title when isNew is true, otherwise the Radio tab title.
 */
@Composable
private fun ExploreTopBar(isNew: Boolean) {
    LargeHeader(stringResource(if (isNew) R.string.tab_new else R.string.tab_radio))
}

/**
 * Adds 24dp below the last item, inside the list's content padding.
 */
@Composable
private fun BottomSpacer() {
    Spacer(Modifier.height(24.dp))
}
