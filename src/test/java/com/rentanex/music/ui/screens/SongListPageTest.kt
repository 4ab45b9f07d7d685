/*
 * Covers the Library's song-list pages, each set up through Library or PlayerHub before the page
 * is opened. songs is the stub album's track list, fetched once per test instance on first use,
 * and each test picks its own tracks from it. openFromLibrary goes to the Library tab, scrolls its
 * list to the row and clicks it by semantics. waitFor advances the main looper in 50 ms steps
 * between polls so playback and download work can progress. The download test gives Robolectric a
 * validated network and starts the download service by hand before the Downloads page is checked.
 */
package com.rentanex.music.ui.screens

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.media3.exoplayer.offline.Download
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.CometApp
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.Song
import com.rentanex.music.playback.DownloadsService
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.stub.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The Library's song lists: Liked, History, a user playlist, Downloads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SongListPageTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<CometApp>()

    /**
     * Autoplay is off, so the Liked test can compare the whole queue with the liked list.
     */
    @get:Rule
    val rules = appRule(compose) { Prefs.setOnboarded(true); Prefs.setAutoplay(false) }

    private val songs by lazy { runBlocking { InnerTube.collection("MPREb_1MVAKpGOpE4") }.songs }

    private fun waitFor(done: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun openFromLibrary(row: String) {
        compose.onAllNodesWithText("Library").onLast().performClick()
        // Rows low on the Library screen may sit under the bottom chrome: clicked by semantics.
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText(row))
        compose.onNodeWithText(row).performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun likedRowPlaysTheList() {
        // Likes only those of the first two songs that are not liked yet, because toggling a song
        // that is already liked would unlike it.
        songs.take(2).filterNot { Library.isLiked(it.id) }.forEach(Library::toggleLike)
        // Read after liking: the expected queue is this whole list in its stored order, which can
        // differ from the album's order.
        val liked = Library.liked.value
        openFromLibrary("Liked songs")
        // [0]: the row, ahead of a mini player that may show the same title.
        compose.onAllNodesWithText(liked[1].title)[0].performClick()
        // Tapping the second row must play that song, while the queue still holds the full liked
        // list.
        waitFor { PlayerHub.current.value?.id == liked[1].id }
        assertEquals(liked.map(Song::id), PlayerHub.queue.value.map(Song::id))
    }

    @Test
    fun historyClear() {
        // History is filled directly through Library rather than by playing the song.
        Library.addHistory(songs[2])
        openFromLibrary("History")
        compose.onNodeWithText(songs[2].title).assertExists()
        compose.onNodeWithText("Clear").performClick()
        assertTrue(Library.history.value.isEmpty())
        compose.onNodeWithText(songs[2].title).assertDoesNotExist()
    }

    @Test
    fun userPlaylistRemoveSong() {
        // The playlist and its one song are set up through Library, so the page opens with a
        // single row.
        val playlist = Library.createPlaylist("Keepers")
        Library.addToPlaylist(playlist.id, songs[3])
        openFromLibrary("Keepers")
        // A long press opens the song's menu, which holds the remove action.
        compose.onAllNodesWithText(songs[3].title)[0].performTouchInput { longClick() }
        compose.onNodeWithText("Remove from playlist").performClick()
        assertTrue(Library.playlists.value.single { it.id == playlist.id }.songs.isEmpty())
        compose.onNodeWithText("No songs here yet").assertExists()
    }

    @Test
    fun completedDownloadListed() {
        val song = songs[0]
        // Downloads need a validated network, which Robolectric's default network lacks.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Callbacks that are already registered only learn of the new capabilities when called, so
        // onCapabilitiesChanged is delivered to each of them on the UI thread.
        compose.runOnUiThread { shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) } }
        // The download request is made on the UI thread.
        compose.runOnUiThread { PlayerHub.download(song) }
        // Robolectric records started services without running them: run the download service.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == DownloadsService::class.java.name }
        // The service is created first, then given the recorded intent with no flags and start id
        // 1.
        Robolectric.buildService(DownloadsService::class.java, intent).create().startCommand(0, 1)
        // Completion is read from PlayerHub.downloads, keyed by song id.
        waitFor { PlayerHub.downloads.value[song.id]?.state == Download.STATE_COMPLETED }
        openFromLibrary("Downloads")
        // The page's row, not the mini player's title.
        compose.onNode(hasText(song.title) and hasAnyAncestor(hasScrollToIndexAction())).assertExists()
    }
}
