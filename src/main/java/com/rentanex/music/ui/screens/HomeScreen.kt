/*
 * Builds the home tab as one lazy list whose body switches among three chip views: a mixed feed, a
 * playlists view and an artists grid. Data comes from the paged InnerTube home feed fetched by
 * loadHome, a suggested-artist load keyed on the chosen genre ids, and library and preference
 * flows collected as lifecycle-aware state. Every mix and station tile starts playback through the
 * single starter from rememberStationStarter, which is handed down to MadeForYouRow and
 * StationsRow. Reselecting the tab scrolls the list back to its first item.
 */
package com.rentanex.music.ui.screens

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentanex.music.R
import com.rentanex.music.data.Genre
import com.rentanex.music.data.Genres
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.PlaylistItem
import com.rentanex.music.net.Section
import com.rentanex.music.net.Song
import com.rentanex.music.ui.LocalNavigator
import com.rentanex.music.ui.Route
import com.rentanex.music.ui.Tab
import com.rentanex.music.ui.common.ArtistCircle
import com.rentanex.music.ui.common.ChipRow
import com.rentanex.music.ui.common.ErrorBox
import com.rentanex.music.ui.common.LoadingBox
import com.rentanex.music.ui.common.MixCard
import com.rentanex.music.ui.common.ShelfTitle
import com.rentanex.music.ui.common.rememberLoad
import com.rentanex.music.ui.common.rememberStationStarter
import com.rentanex.music.ui.icons.CometIcons
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// first page plus up to two continuation pages; a failed continuation stops further paging
private suspend fun loadHome(): List<Section> {
    // The first page is fetched outside runCatching, so a failure here is thrown out of loadHome,
    // unlike failures of the continuation pages.
    val first = InnerTube.home()
    val all = first.sections.toMutableList()
    var token = first.continuation
    // Two passes allow at most three pages in total; return@repeat ends only the current pass, but
    // once token is null every later pass also returns at once.
    repeat(2) {
        val tk = token ?: return@repeat
        // A failed continuation is swallowed and token is cleared, so the next pass skips. For
        // example, if the page for the first token throws, only the first page's sections are
        // returned.
        val more = runCatching { InnerTube.homeMore(tk) }.getOrNull() ?: run { token = null; return@repeat }
        // Sections are appended in page order, and sections repeated across pages are kept.
        all += more.sections
        token = more.continuation
    }
    return all
}

/**
 * The title takes all spare width through weight, which pushes the optional action to the right
 * edge; with no action only the title is drawn.
 */
@Composable
fun ScreenTitle(title: String, action: (@Composable () -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().padding(start = 20.dp, top = 12.dp, end = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.displaySmall,
        )
        action?.invoke()
    }
}

@Composable
fun SettingsButton() {
    // The navigator comes from a composition local, so this button only works under a provider of
    // LocalNavigator.
    val nav = LocalNavigator.current
    IconButton(onClick = { nav.push(Route.Settings) }) {
        Icon(CometIcons.settings, contentDescription = stringResource(R.string.settings))
    }
}

/**
 * A section's rows flag chooses the layout: a multi-row grid of songs, or a single row of cards of
 * any item type.
 */
@Composable
fun SectionView(section: Section) {
    if (section.title.isNotEmpty()) ShelfTitle(section.title)
    if (section.rows) {
        // song shelves are laid out as a horizontal grid of up to four rows
        val songs = section.items.filterIsInstance<Song>().distinctBy { it.id }
        // Row count is the song count capped at four and at least one, and the height is 64dp per
        // row: 10 songs give 4 rows at 256dp, 2 songs give 2 rows at 128dp, and an empty list
        // still gives one 64dp row.
        val rows = minOf(4, songs.size).coerceAtLeast(1)
        LazyHorizontalGrid(
            GridCells.Fixed(rows),
            Modifier.fillMaxWidth().height((rows * 64).dp),
            contentPadding = PaddingValues(horizontal = 4.dp),
        ) {
            // Song ids are deduplicated above because lazy-list keys must be unique. Each cell's
            // content comes from a function built from the song list and called with the item
            // scope and index.
            items(songs.size, key = { songs[it].id }) { SectionViewGridItemContent(songs)(this, it) }
        }
    } else {
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // Cards are deduplicated by id for the same key uniqueness, but unlike the grid, items
            // of every type are kept.
            val cards = section.items.distinctBy { it.id }
            items(cards.size, key = { cards[it].id }) { SectionViewRowItemContent(cards)(this, it) }
        }
    }
}

/**
 * Unknown ids are dropped, the first four known genres load in parallel, and results keep the
 * order of ids. Inside coroutineScope, a failure in one load cancels the others and is thrown to
 * the caller. Genres with no playlists are filtered out.
 */
internal suspend fun genrePlaylists(ids: List<String>): List<Pair<Genre, List<PlaylistItem>>> = coroutineScope {
    ids.mapNotNull { Genres.byId(it) }.take(4)
        .map { g -> async { loadGenrePlaylists(g) } }
        .awaitAll()
        .filter { it.second.isNotEmpty() }
}

@Composable
fun HomeScreen(contentPadding: PaddingValues) {
    // The chip index survives recreation through rememberSaveable. 0 is the mixed feed and 1 the
    // playlists view; any other value shows the artists grid, following the label order at 157.
    var chip by rememberSaveable { mutableIntStateOf(0) }
    val home = rememberLoad("home") { loadHome() }

    val nav = LocalNavigator.current
    val list = rememberLazyListState()
    val followed by Library.followedArtists.collectAsStateWithLifecycle()
    val liked by Library.liked.collectAsStateWithLifecycle()
    val history by Library.history.collectAsStateWithLifecycle()
    val genres by Prefs.genres.collectAsStateWithLifecycle()
    val start = rememberStationStarter()

    // artists suggested for your selected genres
    val genreKey = genres.joinToString(",")
    // Ids are joined in their stored order, so ["rock","jazz"] gives the key
    // suggestedArtists:rock,jazz, and the same ids in another order give a different key.
    val suggested = rememberLoad("suggestedArtists:$genreKey") { suggestedArtists(genres) }

    // The effect restarts each time reselect changes, and the guard means a value of 0 never
    // triggers a scroll.
    LaunchedEffect(nav.reselect) {
        if (nav.reselect > 0) list.animateScrollToItem(0)
    }

    LazyColumn(Modifier.fillMaxSize(), list, contentPadding) {
        item { ScreenTitle(stringResource(R.string.app_name)) { SettingsButton() } }

        item {
            // The label order fixes the chip indexes used in the when below.
            ChipRow(
                listOf(R.string.chip_all, R.string.chip_for_you, R.string.chip_artists)
                    .map { stringResource(it) },
                chip,
                { chip = it },
            )
        }

        when (chip) {
            0 -> {
                // The made-for-you row is keyed "made" here and "made1" in the playlists view, so
                // the two views use different keys.
                item(key = "made") { MadeForYouRow(genres, liked, history, start) }

                item(key = "stations") {
                    // artist pool: followed first, then artists from the home shelves, then suggested picks
                    val homeArtists = home.data.orEmpty().flatMap { it.items }.filterIsInstance<ArtistItem>()
                    // With followed [A, B], home artists [B, C] and suggestions [D], the pool is
                    // [A, B, C, D]. The first occurrence wins, so followed artists take
                    // precedence, and at most 12 are kept.
                    val pool = (followed + homeArtists + suggested.data.orEmpty())
                        .distinctBy { it.id }.take(12)
                    if (pool.isNotEmpty()) {
                        Column {
                            // Tapping this shelf title switches to the radio tab instead of
                            // pushing a route.
                            ShelfTitle(stringResource(R.string.recommended_stations), onClick = { nav.select(Tab.RADIO) })
                            StationsRow(pool, start)
                        }
                    }
                }

                // Sections are keyed by position as s0, s1, and so on, so the key follows the
                // index rather than the section's content.
                home.data?.forEachIndexed { i, section ->
                    item(key = "s$i") { SectionView(section) }
                }

                // The error or loading box is shown only while there is no data, so a load that
                // has already produced data shows no error box.
                if (home.data == null) {
                    if (home.error != null) item { ErrorBox({ home.retry() }) }
                    else item { LoadingBox() }
                }
            }

            1 -> { // playlists
                item(key = "made1") { MadeForYouRow(genres, liked, history, start) }
                item(key = "genrePl") {
                    // playlists for up to four of your selected genres, or pop and rap when none is selected
                    val sel = rememberUpdatedState(genres)
                    val pl = rememberLoad("genrePl:$genreKey") { loadGenrePlaylists(sel) }
                    Column {
                        // Each genre yields a titled shelf followed by a horizontal row of its
                        // playlists.
                        pl.data?.forEach { (g, lists) ->
                            ShelfTitle(stringResource(R.string.genre_playlists, stringResource(g.name)))
                            LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                                items(lists.size, key = { lists[it].id }) { PlaylistItemsContent(it, lists) }
                            }
                        }
                        // The loading box shows only while there is neither data nor error; with
                        // an error and no data, the column stays empty.
                        if (pl.data == null && pl.error == null) LoadingBox()
                    }
                }
                if (followed.isNotEmpty()) {
                    item(key = "yourArtists") {
                        Column {
                            // This title switches the screen to the artists chip rather than
                            // navigating away.
                            ShelfTitle(stringResource(R.string.your_artists), onClick = { chip = 2 })
                            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                items(followed, key = { it.id }) { a ->
                                    ArtistCircle(a, { nav.push(Route.Artist(a.id)) })
                                }
                            }
                        }
                    }
                }
                if (history.isNotEmpty()) {
                    item(key = "again") {
                        Column {
                            ShelfTitle(stringResource(R.string.listen_again), onClick = { nav.push(Route.History) })
                            // The shelf shows the first 20 history entries.
                            val recent = history.take(20)
                            LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                                items(recent.size, key = { recent[it].id }) { SongItemsContent(it, recent) }
                            }
                        }
                    }
                }
            }

            else -> { // artists — grid of your followed + recommended artists
                // With no followed artists, a centered title and subtitle take the place of the
                // followed grid.
                if (followed.isEmpty()) {
                    item {
                        Column(
                            Modifier.fillMaxWidth().padding(vertical = 40.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Text(
                                stringResource(R.string.home_artists_empty_title),
                                style = MaterialTheme.typography.titleSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center,
                            )
                            Text(
                                stringResource(R.string.home_artists_empty_subtitle),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                } else {
                    item {
                        Text(
                            stringResource(R.string.home_artists_subtitle),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, bottom = 4.dp),
                        )
                    }
                    // chunked(3) splits the list into grid rows: 7 followed artists give rows of
                    // 3, 3 and 1, keyed f0, f1 and f2.
                    artistGrid(followed.chunked(3), prefix = "f") { nav.push(Route.Artist(it.id)) }
                }
                // recommended artists from your genres, minus the ones you already follow
                val more = suggested.data.orEmpty().filter { s -> followed.none { it.id == s.id } }
                // The order of fallbacks is: recommendations if any remain, else a retry box on
                // error, else a loading box while data is null. If every suggestion is already
                // followed, nothing is shown.
                if (more.isNotEmpty()) {
                    item {
                        Text(
                            stringResource(R.string.home_recommended_artists),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
                        )
                    }
                    // At most 18 recommendations fill six rows keyed d0 to d5. The d and f
                    // prefixes keep these keys apart from the followed grid's keys.
                    artistGrid(more.take(18).chunked(3), prefix = "d") { nav.push(Route.Artist(it.id)) }
                } else if (suggested.error != null) item { ErrorBox(retry = { suggested.retry() }) }
                else if (suggested.data == null) item { Box(Modifier.fillMaxWidth().height(120.dp)) { LoadingBox() } }
            }
        }

        // A bottom spacer of 24dp comes after every chip view's content.
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/** Rows of up to three artists; short rows are padded with spacers so the cells keep their width. */
private fun LazyListScope.artistGrid(
    rows: List<List<ArtistItem>>, prefix: String, onClick: (ArtistItem) -> Unit,
) {
    // Keys are the prefix plus the row index, so each call to this function needs its own prefix
    // within the same list.
    rows.forEachIndexed { i, row ->
        item(key = "$prefix$i") {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { a ->
                    Box(Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                        // The selected state is read from Library.isFollowing while composing, so
                        // each artist's cell reflects its current follow status.
                        ArtistCircle(a, { onClick(a) }, selected = Library.isFollowing(a.id))
                    }
                }
                // Short rows get equal-weight spacers for the empty cells: a row of one artist
                // adds two spacers, so the artist's cell stays one third of the width.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
fun MadeForYouRow(genreIds: List<String>, liked: List<Song>, history: List<Song>, start: (suspend () -> Boolean) -> Unit) {
    // Unknown genre ids are dropped; if none remain, the first four genres in Genres.all are used
    // instead.
    val picks = genreIds.mapNotNull { Genres.byId(it) }.ifEmpty { Genres.all.take(4) }
    Column {
        ShelfTitle(stringResource(R.string.made_for_you))
        // The blended mix tile appears when either liked songs or history has entries. Its images
        // are the liked thumbnails followed by the history thumbnails, with repeats kept.
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // your taste, blended: liked + history
            if (liked.isNotEmpty() || history.isNotEmpty()) item(key = "mix") {
                MixCard(
                    title = stringResource(R.string.your_mix),
                    subtitle = stringResource(R.string.your_mix_desc),
                    colors = listOf(Color(0xFF8B7CFF), Color(0xFFE05AA8), Color(0xFFFFA36C)),
                    icon = CometIcons.shuffle,
                    onClick = { start { madeForYouYourMix() } },
                    images = (liked + history).map { it.thumbnail },
                )
            }
            // one tile per selected genre, or the first four genres when none are selected
            items(picks, key = { "g" + it.id }) { g ->
                MixCard(
                    title = stringResource(g.name),
                    subtitle = stringResource(R.string.mix_subtitle),
                    colors = g.colors,
                    icon = CometIcons.filledPulse,
                    onClick = { start { madeForYouGenre(g) } },
                    images = emptyList(),
                )
            }
            // The liked-songs station tile appears only when there is at least one liked song.
            // Like the other tiles, it passes a suspending Boolean-returning builder to the
            // starter.
            if (liked.isNotEmpty()) item(key = "liked") {
                MixCard(
                    title = stringResource(R.string.radio_liked),
                    subtitle = stringResource(R.string.liked_songs),
                    colors = listOf(Color(0xFFFF5F8F), Color(0xFF8B2C6B)),
                    icon = CometIcons.heartFilled,
                    onClick = { start { likedSongsStation() } },
                    images = liked.map { it.thumbnail },
                )
            }
        }
    }
}

@Composable
fun StationsRow(artists: List<ArtistItem>, start: (suspend () -> Boolean) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Items are keyed by artist id, so the list passed in must not repeat ids; the home feed's
        // pool is deduplicated before it gets here. Each item's content is built from the list and
        // the starter, then called with the item scope and index.
        items(artists.size, key = { artists[it].id }) { StationsRowItem(artists, start)(this, it) }
    }
}
