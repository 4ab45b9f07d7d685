/*
 * Builds the app's Compose root. CometMusicApp reads preferences, updater and player state and
 * provides the theme, glass, navigation, menu and search locals. It shows either onboarding or
 * AppContent, with an update dialog when the updater state is Ready. AppContent stacks the current
 * route's page, which feeds the glass backdrop, under the back button, the morphing bottom chrome
 * and the sliding full player. It shares one collapsed flag between page scrolling and the chrome.
 * SongMenuSheet draws the song menu whenever Menu has a target and closes it after each action
 * through done.
 */
package com.rentanex.music.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentanex.music.R
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.common.Menu
import com.rentanex.music.ui.glass.GlassSurface
import com.rentanex.music.ui.glass.LocalGlassDark
import com.rentanex.music.ui.glass.LocalGlassSettings
import com.rentanex.music.ui.glass.glassSource
import com.rentanex.music.ui.glass.rememberGlassBackdrop
import com.rentanex.music.ui.icons.CometIcons
import com.rentanex.music.ui.player.PlayerScreen
import com.rentanex.music.ui.screens.AboutScreen
import com.rentanex.music.ui.screens.ArtistScreen
import com.rentanex.music.ui.screens.CollectionScreen
import com.rentanex.music.ui.screens.DownloadsPage
import com.rentanex.music.ui.screens.HistoryPage
import com.rentanex.music.ui.screens.HomeScreen
import com.rentanex.music.ui.screens.LibraryScreen
import com.rentanex.music.ui.screens.LikedPage
import com.rentanex.music.ui.screens.NewScreen
import com.rentanex.music.ui.screens.OnboardingFlow
import com.rentanex.music.ui.screens.RadioScreen
import com.rentanex.music.ui.screens.SearchScreen
import com.rentanex.music.ui.screens.SettingsPage
import com.rentanex.music.ui.screens.UserPlaylistPage
import com.rentanex.music.ui.theme.CometTheme
import com.rentanex.music.ui.theme.LocalDarkTheme
import com.rentanex.music.ui.theme.isDarkTheme
import com.rentanex.music.update.Updater

/**
 * The app root: theme and navigation locals, the onboarding gate, then the current route's screen
 * under the glass chrome, with the full player, the song menu and the update prompt on top.
 */
@Composable
fun CometMusicApp() {
    val context = LocalContext.current
    val dark = isDarkTheme()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values stop updating while the app is in the background.
    val glass by Prefs.glass.collectAsStateWithLifecycle()
    val onboarded by Prefs.onboarded.collectAsStateWithLifecycle()
    val update by Updater.state.collectAsStateWithLifecycle()
    // remember keeps the navigator and search state across recompositions but not across activity
    // recreation. Both are passed down explicitly as well as through locals.
    val nav = remember { Navigator() }
    val search = remember { SearchState() }
    // Keyed on Unit, each effect starts once when this composable enters the composition and is
    // cancelled when it leaves. The messages collection runs for that whole time.
    LaunchedEffect(Unit) { PlayerHub.messages.collect(ToastCollector(context)) }
    LaunchedEffect(Unit) { Updater.check(context) }
    CometTheme(dark) {
        // The same dark flag feeds both the theme local and the glass local, so the glass follows
        // the theme.
        CompositionLocalProvider(
            LocalDarkTheme provides dark,
            LocalGlassDark provides dark,
            LocalGlassSettings provides glass,
            LocalNavigator provides nav,
            LocalSongMenu provides Menu,
            LocalSearch provides search,
        ) {
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                // OnboardingFlow sets Prefs.onboarded itself, which swaps in the app here.
                if (onboarded) AppContent(nav, search) else OnboardingFlow(onDone = {})
            }
            (update as? Updater.State.Ready)?.let { ready ->
                AlertDialog(
                    onDismissRequest = Updater::later,
                    confirmButton = {
                        TextButton(onClick = { Updater.install(context, ready.file) }) { Text(stringResource(R.string.update_install)) }
                    },
                    dismissButton = { TextButton(onClick = Updater::later) { Text(stringResource(R.string.update_later)) } },
                    title = { Text(stringResource(R.string.update_ready, ready.info.name)) },
                    text = { Text(ready.info.notes) },
                )
            }
        }
    }
}

@Composable
private fun AppContent(nav: Navigator, search: SearchState) {
    // current drives three things below: the extra chrome height, whether the chrome's player part
    // shows, and whether the full player can appear.
    val current by PlayerHub.current.collectAsStateWithLifecycle()
    // rememberSaveable keeps the player open or closed across activity recreation.
    var playerOpen by rememberSaveable { mutableStateOf(false) }
    val backdrop = rememberGlassBackdrop()
    // One flag is shared by the nested scroll connection and the reset helper, and progress below
    // animates from it.
    val collapsed = remember { mutableStateOf(false) }
    val collapse = remember { CollapseScrollConnection(collapsed) }
    val reset = remember { ResetCollapsedWanted(collapsed) }
    // progress moves smoothly between 0 when expanded and 1 when collapsed, and it is the value
    // MorphChrome receives.
    val progress by animateFloatAsState(if (collapsed.value) 1f else 0f, label = "collapse")
    // Holds saved state per key, so each page's rememberSaveable values survive while another page
    // is shown.
    val holder = rememberSaveableStateHolder()
    // Every new page starts with the chrome expanded.
    LaunchedEffect(nav.tab, nav.current) { reset() }
    // The handler registered last wins, so an open player closes before the stack pops.
    BackHandler(nav.canGoBack) { nav.pop() }
    // This is enabled only while the player is open, so at other times back goes to the stack
    // handler.
    BackHandler(playerOpen) { playerOpen = false }

    // The chrome grows by 10.dp + 64.dp = 74.dp while a song is current, so page content also
    // clears the player row.
    val chrome = if (current != null) BarHeight + 10.dp + 64.dp else BarHeight
    // Pages get the status bar inset on top. At the bottom they get the navigation bar inset plus
    // the chrome plus 24.dp, which with a current song comes to the inset + BarHeight + 98.dp.
    val padding = PaddingValues(
        top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
        bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + chrome + 24.dp,
    )
    // Children draw in order, so the page sits under the back button, the chrome and the full
    // player.
    Box(Modifier.fillMaxSize()) {
        // Only the pages feed the glass; the chrome above them refracts them.
        Box(
            Modifier
                .fillMaxSize()
                .glassSource(backdrop)
                .background(MaterialTheme.colorScheme.background)
                .nestedScroll(collapse),
        ) {
            // Saved state is keyed by the (tab, depth) pair, so switching tabs and back restores
            // each tab's page state at that depth.
            holder.SaveableStateProvider(nav.tab to nav.depth) {
                when (val route = nav.current) {
                    Route.Home -> HomeScreen(padding)
                    Route.NewReleases -> NewScreen(padding)
                    Route.Radio -> RadioScreen(padding)
                    Route.Library -> LibraryScreen(padding)
                    Route.Search -> SearchScreen(padding)
                    Route.Liked -> LikedPage(padding)
                    Route.History -> HistoryPage(padding)
                    Route.Downloads -> DownloadsPage(padding)
                    Route.Settings -> SettingsPage(padding)
                    Route.About -> AboutScreen(padding)
                    is Route.Artist -> ArtistScreen(route.browseId, padding)
                    is Route.Collection -> CollectionScreen(route.browseId, padding)
                    is Route.UserPlaylist -> UserPlaylistPage(route.id, padding)
                }
            }
        }
        // Shown only when depth is above 1; a tap pops the stack the same way the back gesture
        // does.
        if (nav.depth > 1) {
            GlassSurface(backdrop, 22.dp, Modifier.statusBarsPadding().padding(start = 12.dp, top = 4.dp).size(44.dp)) {
                Box(Modifier.fillMaxSize().clip(CircleShape).clickable { nav.pop() }, contentAlignment = Alignment.Center) {
                    Icon(CometIcons.back, null, tint = MaterialTheme.colorScheme.onBackground)
                }
            }
        }
        // MorphChrome takes no modifier, so this box places it.
        Box(Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(start = 14.dp, end = 14.dp, bottom = 8.dp)) {
            // onRestore reuses the same reset as page changes, and showPlayer hides the player
            // part of the chrome when nothing is current.
            MorphChrome(
                backdrop, nav, search, progress,
                onRestore = { reset() },
                onExpandPlayer = { playerOpen = true },
                showPlayer = current != null,
            )
        }
        // Visible only when the player is opened and a song is current. If current becomes null
        // while it is open, the player slides out even though playerOpen stays true.
        AnimatedVisibility(
            playerOpen && current != null,
            enter = slideInVertically { it },
            exit = slideOutVertically { it },
        ) {
            PlayerScreen(onClose = { playerOpen = false })
        }
    }
    SongMenuSheet(nav, closePlayer = { playerOpen = false })
}

/** The song menu as a bottom sheet, shown while [Menu] has a target; every action closes it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SongMenuSheet(nav: Navigator, closePlayer: () -> Unit) {
    // With no target, the composable returns before emitting anything, so no sheet is shown.
    val target = Menu.target ?: return
    val song = target.song
    val liked by Library.liked.collectAsStateWithLifecycle()
    val playlists by Library.playlists.collectAsStateWithLifecycle()
    val downloads by PlayerHub.downloads.collectAsStateWithLifecycle()
    // Add to playlist swaps the actions for the list of playlists.
    var picking by remember(target) { mutableStateOf(false) }
    // Wraps an action so it runs first and the menu is dismissed after it. The add-to-playlist row
    // skips this wrapper, so the sheet stays open for picking.
    fun done(action: () -> Unit): () -> Unit = { action(); Menu.dismiss() }
    ModalBottomSheet(onDismissRequest = Menu::dismiss) {
        Text(
            song.title, Modifier.padding(horizontal = 24.dp), style = MaterialTheme.typography.titleMedium,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        Text(
            song.artistText, Modifier.padding(start = 24.dp, end = 24.dp, bottom = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // In picking mode only the user's playlists show, and tapping one adds the song and closes
        // the menu.
        if (picking) {
            playlists.forEach { p -> MenuRow(CometIcons.playlistAdd, p.name, done { Library.addToPlaylist(p.id, song) }) }
        } else {
            MenuRow(CometIcons.playNext, stringResource(R.string.play_next), done { PlayerHub.playNext(song) })
            MenuRow(CometIcons.queue, stringResource(R.string.add_to_queue), done { PlayerHub.enqueue(song) })
            // Liked state is matched by id, not by Song equality, so a copy with different
            // metadata still counts as liked.
            val isLiked = liked.any { it.id == song.id }
            MenuRow(
                if (isLiked) CometIcons.heartFilled else CometIcons.heart,
                stringResource(if (isLiked) R.string.unlike else R.string.like),
                done { Library.toggleLike(song) },
            )
            // Offered only when at least one playlist exists; otherwise picking would show an
            // empty list.
            if (playlists.isNotEmpty()) MenuRow(CometIcons.playlistAdd, stringResource(R.string.add_to_playlist)) { picking = true }
            // Shown only when the target carries a user playlist id, and removal is by song id
            // within that playlist.
            target.userPlaylistId?.let { id ->
                MenuRow(CometIcons.trash, stringResource(R.string.remove_from_playlist), done { Library.removeFromPlaylist(id, song.id) })
            }
            // Shown only when the target carries a queue position, and removal is by that index
            // rather than by song.
            target.queueIndex?.let { i -> MenuRow(CometIcons.trash, stringResource(R.string.remove), done { PlayerHub.removeAt(i) }) }
            // This row toggles: a downloaded song offers removal, and any other song offers a
            // download.
            if (song.id in downloads) {
                MenuRow(CometIcons.downloaded, stringResource(R.string.remove_download), done { PlayerHub.removeDownload(song.id) })
            } else {
                MenuRow(CometIcons.download, stringResource(R.string.download), done { PlayerHub.download(song) })
            }
            MenuRow(CometIcons.radio, stringResource(R.string.start_radio), done { PlayerHub.playRadio(song) })
            // Going to a page closes the full player so the page shows.
            song.artists.firstNotNullOfOrNull { it.id }?.let { id ->
                MenuRow(CometIcons.artist, stringResource(R.string.go_to_artist), done { closePlayer(); nav.push(Route.Artist(id)) })
            }
            // Shown only when the song has an album id, just as the artist row needs the first
            // artist that has an id.
            song.albumId?.let { id ->
                MenuRow(CometIcons.album, stringResource(R.string.go_to_album), done { closePlayer(); nav.push(Route.Collection(id)) })
            }
        }
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * The click area covers the whole row, padding included, because clickable comes before padding in
 * the modifier chain.
 */
@Composable
private fun MenuRow(icon: ImageVector, text: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 24.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // There is no content description because the text beside the icon labels the row.
        Icon(icon, null, Modifier.size(24.dp))
        Spacer(Modifier.width(18.dp))
        Text(text, style = MaterialTheme.typography.bodyLarge)
    }
}
