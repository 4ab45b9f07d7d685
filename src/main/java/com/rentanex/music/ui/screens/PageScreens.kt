/*
 * Builds the album/playlist page and the artist page as Compose screens. CollectionScreen and
 * ArtistScreen each load their page through rememberLoad under a key built from the browseId.
 * Until data arrives they show a loading box, or an error box with retry, and then they render a
 * LazyColumn. The collection list grows while the user scrolls: a derived near-end flag and the
 * current continuation token drive an effect that fetches more songs, merges them and writes them
 * to MemCache. The artist page reads the followed-artists flow from Library so that FollowButton
 * can show and toggle the follow state. The top-level lambdas are shared item contents for these
 * lists.
 */
package com.rentanex.music.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage

import com.rentanex.music.R
import com.rentanex.music.data.Library
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.CollectionPage
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.Song
import com.rentanex.music.net.hiRes
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.Artwork
import com.rentanex.music.ui.common.EmptyBox
import com.rentanex.music.ui.common.ErrorBox
import com.rentanex.music.ui.common.LoadingBox
import com.rentanex.music.ui.common.MemCache
import com.rentanex.music.ui.common.Menu
import com.rentanex.music.ui.common.PillButton
import com.rentanex.music.ui.common.SectionHeader
import com.rentanex.music.ui.common.SongRow
import com.rentanex.music.ui.common.pressScale
import com.rentanex.music.ui.common.rememberLoad
import com.rentanex.music.ui.common.rememberStationStarter
import com.rentanex.music.ui.icons.CometIcons

/**
 * Row shown at the bottom of the collection list while a further page of songs is being fetched.
 */
internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBox(Modifier.height(80.dp))
}

/**
 * Content of the download IconButton in the collection header.
 */
internal val downloadIcon: @Composable () -> Unit = {
    Icon(
        CometIcons.download,
        contentDescription = stringResource(R.string.download),
        tint = MaterialTheme.colorScheme.onBackground
    )
}

/**
 * Placeholder row used when the merged song list is empty.
 */
internal val emptyPlaylistItem: @Composable LazyItemScope.() -> Unit = {
    EmptyBox(stringResource(R.string.empty_playlist))
}

/**
 * Bottom spacer that closes the artist list.
 */
internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
}

// ═════════════════════════════ Album / playlist ════════════════════════════

@Composable
fun CollectionScreen(browseId: String, contentPadding: PaddingValues) {
    // The load key holds the browseId, so each album or playlist id gets a load of its own.
    val load = rememberLoad("col:$browseId") { InnerTube.collection(browseId) }
    val data = load.data
    // Data is checked before the error, so a page that has data is rendered even if an error is
    // also set.
    if (data != null) {
        CollectionContent(browseId, data, contentPadding)
    } else if (load.error != null) {
        // The error box sits below the status bar, with a further 56dp of top padding.
        Column(
            Modifier
                .statusBarsPadding()
                .padding(top = 56.dp), verticalArrangement = Arrangement.Top
        ) {
            ErrorBox(retry = load::retry)
        }
    } else {
        Column(
            Modifier
                .statusBarsPadding()
                .padding(top = 56.dp), verticalArrangement = Arrangement.Top
        ) {
            LoadingBox()
        }
    }
}

/**
 * Album/playlist page. Further songs are fetched through the continuation token
 * as the list nears its end, and kept in [MemCache] under the page's key.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CollectionContent(
    browseId: String,
    page: CollectionPage,
    padding: PaddingValues
) {
    // Kept apart from the "col:" load key; this entry holds only the songs appended from
    // continuations, paired with the token for the next page.
    val moreKey = "col_more:$browseId"
    // Keyed on browseId so that another page starts fresh. It takes a cached Pair if one exists.
    // Otherwise it starts as (no extra songs, page.continuation), so a first visit pages from the
    // page's own token.
    var more by remember(browseId) {
        mutableStateOf(MemCache.get(moreKey) as? Pair<List<Song>, String?> ?: (emptyList<Song>() to page.continuation))
    }
    // Guards the effect so that a second fetch can't start while one is running.
    var moreLoading by remember(browseId) { mutableStateOf(false) }
    // distinctBy keeps the first song with each id. This matters because each row uses s.id as its
    // key, and LazyColumn rejects duplicate keys when a continuation repeats a song from an
    // earlier page.
    val songs = remember(page, more) { (page.songs + more.first).distinctBy { it.id } }
    val listState = rememberLazyListState()
    // True when the last visible index is at least totalItemsCount − 5. The count includes the
    // header row and any loading row. Example: 40 items with index 35 visible gives 35 ≥ 35, which
    // is true. An empty layout gives 0 ≥ −5, which is also true.
    val nearEnd by remember {
        derivedStateOf {
            val tail = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            tail >= listState.layoutInfo.totalItemsCount - 5
        }
    }
    // Passing the token as an effect key restarts the effect when a page arrives, even while
    // nearEnd stays true. This lets paging go on without any further scrolling.
    val nextToken = more.second
    LaunchedEffect(nearEnd, nextToken) {
        val token = more.second
        // No paging is done for a page whose first load had no songs, or once the token is null.
        if (nearEnd && token != null && !moreLoading && page.songs.isNotEmpty()) {
            moreLoading = true
            // A thrown error becomes null and is handled the same way as an empty result.
            val got = runCatching { InnerTube.collectionMore(browseId, token) }.getOrNull()
            // New songs are appended. If the response repeats the token just used, the next token
            // becomes null so the same page isn't requested again. An empty or failed result also
            // sets the token to null, and that ends paging for this page.
            more = if (got != null && got.first.isNotEmpty()) {
                val nextToken = got.second
                more.first + got.first to (nextToken?.takeIf { it != token })
            } else more.first to null
            // Written after every fetch, so leaving and reopening the page starts from the merged
            // list and the latest token.
            MemCache.put(moreKey, more)
            moreLoading = false
        }
    }
    LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = padding) {
        item {
            // Header with the artwork, title, optional subtitle and description, and the action
            // row.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 52.dp, end = 24.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Artwork(page.thumbnail, Modifier.size(236.dp), RoundedCornerShape(16.dp), 720)
                Spacer(Modifier.height(18.dp))
                Text(
                    page.title, style = MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center,
                    maxLines = 3, overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onBackground
                )
                // An empty subtitle gets no Text and no extra padding.
                if (page.subtitle.isNotEmpty()) {
                    Text(
                        page.subtitle, Modifier.padding(top = 4.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                page.description?.let {
                    Text(
                        it, Modifier.padding(top = 10.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The action row uses the merged list, so Play and Shuffle include songs appended
                // from continuations.
                if (songs.isNotEmpty()) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 18.dp, bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        PillButton(stringResource(R.string.play), CometIcons.play,
                            { PlayerHub.play(songs) }, Modifier.weight(1f))
                        PillButton(stringResource(R.string.shuffle), CometIcons.shuffle,
                            { PlayerHub.shuffle(songs) }, Modifier.weight(1f), false)
                        // Downloads every song in the list.
                        IconButton(onClick = { songs.forEach(PlayerHub::download) }, content = downloadIcon)
                    }
                }
            }
        }
        // The placeholder shows only when the merged list is empty; the header still shows above
        // it.
        if (songs.isEmpty()) item(content = emptyPlaylistItem)
        // Index i matches songs because both come from the same list. A tap therefore plays the
        // whole merged list starting at the tapped song, and a long press opens the same menu as
        // the more button.
        itemsIndexed(songs, key = { _, s -> s.id }) { i, s ->
            SongRow(
                s,
                onMore = { Menu.song(s) },
                showArt = false,
                overrideModifier = Modifier.combinedClickable(
                    onClick = { PlayerHub.play(songs, i, false) },
                    onLongClick = { Menu.song(s) }
                )
            )
        }
        // While this row is present it counts toward totalItemsCount, which moves the near-end
        // threshold down by one.
        if (moreLoading) item(content = loadingItem)
    }
}

// ═════════════════════════════════ Artist ══════════════════════════════════

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ArtistScreen(browseId: String, contentPadding: PaddingValues) {
    // Each artist id is loaded under its own key.
    val load = rememberLoad("artist:$browseId") { InnerTube.artist(browseId) }
    val data = load.data
    // The function returns early until data exists, so nothing below runs without data.
    if (data == null) {
        Column(
            Modifier
                .statusBarsPadding()
                .padding(top = 56.dp), verticalArrangement = Arrangement.Top
        ) {
            if (load.error != null) {
                ErrorBox(retry = load::retry)
            } else {
                LoadingBox()
            }
        }
        return
    }
    // The Play and radio row is based on the first section flagged as rows, keeping only its Song
    // items. If there is no such section, the list is empty and the row is hidden.
    val songs = data.sections.firstOrNull { it.rows }
        ?.items?.filterIsInstance<Song>().orEmpty()
    // Followed artists, to show whether this one is followed.
    val follows by Library.followedArtists.collectAsStateWithLifecycle()
    val startStation = rememberStationStarter()
    // The follow state is found by matching this page's browseId against the ids of the followed
    // artists.
    val isFollowed = follows.any { it.id == browseId }
    // Only the bottom padding is applied, so the square hero starts at the top edge of the screen.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = contentPadding.calculateBottomPadding())) {
        // Hero — artist photo full-bleed, name over a bottom gradient.
        item {
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // With no thumbnail, only the gradient and text are drawn in the square.
                data.thumbnail?.let {
                    AsyncImage(
                        hiRes(it, 1080), null, Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                // The top 45% of the image stays clear. From there the gradient fades into the
                // page background, reaching it at the bottom edge where the name row sits.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                            0.45f to Color.Transparent,
                            1f to MaterialTheme.colorScheme.background
                        )
                        )
                )
                Row(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    Column(
                        Modifier.weight(1f)
                    ) {
                        Text(
                            data.name, style = MaterialTheme.typography.displaySmall,
                            color = MaterialTheme.colorScheme.onBackground,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        data.subtitle?.let {
                            Text(
                                it, style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // The page data is wrapped in an ArtistItem so that Library.toggleFollow
                    // receives this artist.
                    FollowButton(
                        ArtistItem(browseId, data.name, "", data.thumbnail),
                        isFollowed
                    )
                }
            }
        }
        if (songs.isNotEmpty()) item {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                PillButton(stringResource(R.string.play), CometIcons.play,
                    { PlayerHub.play(songs, 0, true) }, Modifier.weight(1f))
                // Hands startStation a function that builds an ArtistFetch for this artist and
                // calls it.
                PillButton(stringResource(R.string.start_radio), CometIcons.radio,
                    { startStation { ArtistFetch(browseId)() } }, Modifier.weight(1f), false)
            }
        }
        // Keys carry the section index i, so equal titles or songs in different sections don't
        // collide. Row keys also carry j, so the same song twice in one section stays unique.
        data.sections.forEachIndexed { i, section ->
            if (section.rows) {
                item(key = "h$i") { SectionHeader(section.title) }
                val all = section.items.filterIsInstance<Song>()
                // Only six rows are shown, but a tap plays the section's full song list from index
                // j. Playback can therefore go past the rows on screen.
                val preview = all.take(6)
                itemsIndexed(preview, key = { j, s -> "r$i-$j-${s.id}" }) { j, s ->
                    SongRow(
                        s,
                        onMore = { Menu.song(s) },
                        showArt = false,
                        overrideModifier = Modifier.combinedClickable(
                            onClick = { PlayerHub.play(all, j, false) },
                            onLongClick = { Menu.song(s) }
                        )
                    )
                }
            } else {
                // Sections not flagged as rows are handed to SectionView as a single item.
                item(key = "c$i") { SectionView(section) }
            }
        }
        item(content = spacerItem)
    }
}

/** Follow/unfollow pill shown over the artist hero image. */
@Composable
private fun FollowButton(item: ArtistItem, following: Boolean) {
    // 50 percent corners make the row a pill at any height.
    val shape = RoundedCornerShape(50)
    // The same source feeds pressScale and clickable, so a press shrinks the pill to 0.92.
    // indication = null removes the ripple.
    val source = remember { MutableInteractionSource() }
    // Fades between the two fills over 200ms when the follow state changes.
    val bg = animateColorAsState(
        if (following) MaterialTheme.colorScheme.surfaceVariant
        else MaterialTheme.colorScheme.primary,
        tween(200), label = "followBg"
    )
    // The outer padding comes before clip and background, so that margin stays uncoloured. The
    // inner padding comes after clickable, so the whole filled pill can be tapped.
    Row(
        Modifier
            .padding(start = 12.dp, bottom = 6.dp)
            .pressScale(source, 0.92f)
            .clip(shape)
            .background(bg.value)
            .clickable(interactionSource = source, indication = null) { Library.toggleFollow(item) }
            .padding(horizontal = 16.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // White content is used on the primary fill when not following, and onSurface on
        // surfaceVariant when following.
        Icon(
            if (following) CometIcons.check else CometIcons.add,
            null,
            Modifier.size(16.dp),
            if (following) MaterialTheme.colorScheme.onSurface else Color.White
        )
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(if (following) R.string.following else R.string.follow),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
            color = if (following) MaterialTheme.colorScheme.onSurface else Color.White
        )
    }
}
