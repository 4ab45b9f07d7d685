/*
 * Drives the main activity on the stub server at a fixed small-phone size. The tests cover tab
 * switching and back, search submission and recent searches, the mini and full players with lyric
 * seeking and queue editing, and every song menu action. appRule installs the stub and, here,
 * marks onboarding done and turns autoplay off before launch. The helpers start playback on the UI
 * thread, advance the main looper while polling, and send back presses.
 */
package com.rentanex.music.ui

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.CometApp
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.stub.StubServer
import com.rentanex.music.ui.common.Menu
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The root's jobs on the stub server: tabs and back, search, the players, the song menu. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CometMusicAppTest {
    /**
     * The rule is a field wrapped by appRule, so the stub and the preferences are ready before the
     * activity launches.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // Before the activity starts: the stub server, and onboarding done (a fresh start shows it).
    @get:Rule
    val rules = appRule(compose) { Prefs.setOnboarded(true); Prefs.setAutoplay(false) }

    /**
     * The album is fetched on first use, once per test instance, and its songs keep album order.
     * The tests index songs 0 to 3.
     */
    private val afterglowAvenue by lazy { runBlocking { InnerTube.collection("MPREb_1MVAKpGOpE4") }.songs }

    /**
     * Plays [songs] with the current one repeating: under Robolectric a tone plays out at once, so
     * without repeat the queue would run to its end before the test looks.
     */
    private fun play(songs: List<Song>) = compose.runOnUiThread {
        PlayerHub.player.repeatMode = Player.REPEAT_MODE_ONE
        PlayerHub.play(songs)
    }

    /** Lets time pass for the player's threads until [done]. */
    private fun waitFor(done: () -> Boolean) = compose.waitUntil(20_000) {
        // Each poll moves Robolectric's main looper clock 50 ms ahead, so the player's delayed
        // messages run. The wait fails after 20 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    /**
     * Back goes through the dispatcher, as a system back press would.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun tabsSwitchAndBackReturnsHome() {
        compose.onNodeWithText("Comet Music").assertExists()
        // Several nodes can carry the same text, so the last one is clicked.
        compose.onAllNodesWithText("Radio").onLast().performClick()
        compose.onNodeWithText("Browse genres").assertExists()
        // The home title being gone shows that the tab replaced the home content.
        compose.onNodeWithText("Comet Music").assertDoesNotExist()
        back()
        compose.onNodeWithText("Comet Music").assertExists()
    }

    @Test
    fun searchFieldSubmitsAndRecords() {
        compose.onAllNodesWithText("Search").onLast().performClick()
        // Surrounding spaces are typed so that the next check can see the query stored trimmed, at
        // the head of recent searches.
        compose.onNode(hasSetTextAction()).performTextInput("  glass ")
        compose.onNode(hasSetTextAction()).performImeAction()
        assertEquals("glass", Prefs.recentSearches.value.first())
        // Results arrive asynchronously from the stub, so the test polls for the song title.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("City of Glass").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun miniPlayerOpensFullPlayer() {
        val songs = afterglowAvenue
        play(songs)
        // The title's last node is tapped to open the full player.
        compose.onAllNodesWithText(songs[0].title).onLast().performClick()

        // The song's whole length; paused, a lyric line's tap seeks to it; then back to the artwork.
        // Once the whole tone is loaded, playing stays steady (a tone plays out faster than it loads).
        waitFor {
            // 205,000 ms is the full 3:25, so the whole song is buffered before the test relies on
            // steady playback.
            PlayerHub.player.bufferedPosition >= 205_000 && PlayerHub.isPlaying.value &&
                compose.onAllNodesWithText("3:25").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodesWithContentDescription("Pause").onLast().performClick()
        // Pausing clears playWhenReady.
        assertFalse(PlayerHub.player.playWhenReady)
        compose.onNodeWithContentDescription("Lyrics").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Streetlights humming in a city of glass").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("We are shining, we are shining, we are young").performClick()
        // Tapping a lyric line seeks to that line's time. The range gives a 100 ms margin, and
        // buffering must be finished.
        waitFor { PlayerHub.player.currentPosition in 12_000L..12_100L && !PlayerHub.buffering.value }
        compose.onNodeWithContentDescription("Lyrics").performClick()
        compose.onAllNodesWithContentDescription("Play").onLast().performClick()
        assertTrue(PlayerHub.player.playWhenReady)

        compose.onAllNodesWithContentDescription("Next").onLast().performClick()
        // Next moves the player to the second album song.
        waitFor { PlayerHub.current.value?.id == songs[1].id }

        // Queue: a row tap skips to it, a row's ✕ removes it.
        compose.onNodeWithContentDescription("Queue").performClick()
        compose.onAllNodesWithText(songs[3].title).onLast().performClick()
        waitFor { PlayerHub.current.value?.id == songs[3].id }
        // The first ✕ belongs to the first queue row, songs[0], so the queue must become the album
        // from index 1.
        compose.onAllNodesWithText("✕")[0].performClick()
        waitFor { PlayerHub.queue.value.map(Song::id) == songs.drop(1).map(Song::id) }
    }

    @Test
    fun songMenuActions() {
        val songs = afterglowAvenue
        // Two songs are queued, so the insertions below have a known position.
        play(songs.take(2))
        val playlist = Library.createPlaylist("Road trip")
        // The helper opens the menu on the UI thread and taps the action. It then asserts that
        // Menu.target is null, meaning the menu has closed.
        fun menu(song: Song, action: String) {
            compose.runOnUiThread { Menu.song(song) }
            compose.onNodeWithText(action).performClick()
            assertNull(Menu.target)
        }

        menu(songs[2], "Play next")
        // "Play next" inserts at index 1, right after the current song.
        waitFor { PlayerHub.queue.value.getOrNull(1)?.id == songs[2].id }
        menu(songs[3], "Add to queue")
        // "Add to queue" appends at the end.
        waitFor { PlayerHub.queue.value.lastOrNull()?.id == songs[3].id }

        // The current like state is read first, so the toggle check holds whichever way the
        // library started.
        val liked = Library.isLiked(songs[1].id)
        menu(songs[1], if (liked) "Remove from liked" else "Like")
        assertEquals(!liked, Library.isLiked(songs[1].id))

        // This step skips the helper because "Add to playlist" opens a second choice before the
        // menu closes.
        compose.runOnUiThread { Menu.song(songs[1]) }
        compose.onNodeWithText("Add to playlist").performClick()
        compose.onNodeWithText("Road trip").performClick()
        // The playlist was just created, so it must hold exactly the one added song.
        assertEquals(listOf(songs[1].id), Library.playlists.value.first { it.id == playlist.id }.songs.map(Song::id))

        menu(songs[0], "Download")
        compose.waitForIdle()
        // Waiting for idle lets the toast post before ShadowToast reads the latest one.
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())

        menu(songs[3], "Start radio")
        // Starting a radio makes that song current and fills the queue with more than one song.
        waitFor { PlayerHub.current.value?.id == songs[3].id && PlayerHub.queue.value.size > 1 }

        // The artist page has Follow, the album page Shuffle. Search hits name their album.
        val hit = runBlocking { InnerTube.searchSongs("City of Glass") }.first()
        menu(hit, "Go to artist")
        // "Follow" serves as the sign that the artist page is showing.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Follow").fetchSemanticsNodes().isNotEmpty() }
        menu(hit, "Go to album")
        // "Shuffle" serves as the sign that the album page is showing.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Shuffle").fetchSemanticsNodes().isNotEmpty() }
    }
}
