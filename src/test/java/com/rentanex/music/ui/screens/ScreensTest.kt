/*
 * Exercises the main browsing screens against the stub server and checks playback through
 * PlayerHub. Expected song lists are fetched straight from InnerTube with runBlocking, and each
 * test waits until the player's current song or queue matches them, since playback settles on
 * other threads. waitFor advances the main looper in 50 ms steps on each poll so that posted work
 * runs; waitText only polls the semantics tree. list picks the page's vertical scroller, and
 * scrolling to lazy-list keys reaches shelves that are not yet composed.
 */
package com.rentanex.music.ui.screens

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToKey
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.CometApp
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.stub.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Home, New, Radio, the album and artist pages and About on the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScreensTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // Before the activity starts: the stub server, onboarding done with no genre chosen, and no
    // followed artist left over from another test.
    @get:Rule
    val rules = appRule(compose) {
        Prefs.setOnboarded(true)
        Prefs.setAutoplay(false)
        // Unfollows every artist by toggling each one; the loop runs over the list as read at that
        // moment.
        Library.followedArtists.value.forEach(Library::toggleFollow)
    }

    /**
     * Channel id of the artist opened from the Nova Lights result; the follow and radio checks
     * compare against it.
     */
    private val nova = "UCn8tqGvN_IC0rHclsrYgq0c"

    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Lets time pass for the player's threads until [done]. */
    private fun waitFor(done: () -> Boolean) = compose.waitUntil(20_000) {
        // Moves the main looper's clock on by 50 ms on each poll, so delayed and posted callbacks
        // run while the test waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    /** The page's vertical list. */
    private fun list() = compose.onAllNodes(
        hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange),
    ).onFirst()

    /**
     * Ids of the first section on the artist's page whose rows flag is set; a station started for
     * that artist has to play one of them.
     */
    private fun topSongIds(artistId: String) = runBlocking { InnerTube.artist(artistId) }
        .sections.first { it.rows }.items.map { it.id }

    @Test
    fun homeShowsShelvesOfEveryPage() {
        waitText("Quick picks")
        compose.onNodeWithText("Made for you").assertExists()
        // The fifth shelf comes from the second continuation page.
        list().performScrollToKey("s4")
        compose.onNodeWithText("Artists you might like").assertExists()
    }

    @Test
    fun homeChipsShowGenrePlaylistsAndArtists() {
        compose.onNodeWithText("For you").performClick()
        // No genre chosen: the pop and rap playlists.
        waitText("Pop playlists")
        compose.onNodeWithText("Pop Rising").assertExists()
        compose.onNodeWithText("Rap playlists").assertExists()

        // With nothing followed, the empty message shows while Kilo Verse still arrives from the
        // suggestion search.
        compose.onNodeWithText("Artists").performClick()
        compose.onNodeWithText("No artists yet").assertExists()
        waitText("Kilo Verse")
    }

    @Test
    fun newShowsReleasesOfFollowedArtists() {
        compose.onAllNodesWithText("New").onLast().performClick()
        waitText("New albums")
        // The New tab has no settings button, unlike Home.
        compose.onNodeWithContentDescription("Settings").assertDoesNotExist()
        compose.onNodeWithText("Follow artists to see their new releases").assertExists()
        compose.onNodeWithText("Four Seasons Reimagined").assertDoesNotExist()

        // Following goes through Library on the UI thread, and the open New tab must pick up the
        // change without being reopened.
        compose.runOnUiThread { Library.toggleFollow(ArtistItem("UC41x7w3-S_JtJT66WizGzv1", "Aria Quartet", "", null)) }
        waitText("Four Seasons Reimagined")
        compose.onNodeWithText("Follow artists to see their new releases").assertDoesNotExist()
    }

    /** An artist's station card and a genre tile each start a station that plays. */
    @Test
    fun radioShowsStationsThatPlay() {
        compose.onAllNodesWithText("Radio").onLast().performClick()
        waitText("Kilo Verse")
        // [0]: the first node with this text, since the name can appear more than once.
        compose.onAllNodesWithText("Kilo Verse")[0].performClick()
        val top = topSongIds("UCTjKDk5lOmBl-9kw52f6Mtz")
        waitFor { PlayerHub.current.value?.id in top }

        list().performScrollToKey("g0")
        compose.onNodeWithText("Pop").performClick()
        val pop = runBlocking { InnerTube.searchSongs("pop") }.map(Song::id)
        // The genre station must replace the artist's station: its song has to be among the pop
        // results and outside the artist's top songs, so a first station still playing does not
        // pass.
        waitFor { PlayerHub.current.value?.id in pop && PlayerHub.current.value?.id !in top }
    }

    @Test
    fun albumPagePlaysItsSongs() {
        waitText("Quick picks")
        // Key s1 is the second shelf, the one holding Afterglow Avenue.
        list().performScrollToKey("s1")
        compose.onNodeWithText("Afterglow Avenue").performClick()
        waitText("Play")
        compose.onNodeWithText("Play").performClick()
        // Play must queue exactly these songs, in the same order, and start on the first of them.
        val songs = runBlocking { InnerTube.collection("MPREb_1MVAKpGOpE4") }.songs.map(Song::id)
        waitFor { PlayerHub.queue.value.map(Song::id) == songs }
        assertEquals(songs[0], PlayerHub.current.value?.id)
    }

    @Test
    fun artistPageFollowsAndStartsRadio() {
        compose.onNodeWithText("Artists").performClick()
        waitText("Nova Lights")
        compose.onNodeWithText("Nova Lights").performClick()
        waitText("Follow")
        compose.onNodeWithText("Follow").performClick()
        // Following is written to Library at once, so no wait comes before this check.
        assertTrue(Library.isFollowing(nova))
        compose.onNodeWithText("Following").assertExists()

        compose.onNodeWithText("Start radio").performClick()
        val top = topSongIds(nova)
        waitFor { PlayerHub.current.value?.id in top }
    }

    @Test
    fun aboutShowsHeader() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Credits").performClick()
        // The header's version text.
        compose.onNodeWithText("1.3.1").assertExists()
        compose.onNodeWithText("The team").assertExists()
        // The disclaimer follows the header, three role cards and the footer.
        list().performScrollToIndex(5)
        compose.onNodeWithText("This app is not affiliated with any music service.").assertExists()
    }
}
