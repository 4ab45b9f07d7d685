package com.rentanex.music.ui.screens

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.CometApp
import com.rentanex.music.MainActivity
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.Song
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.stub.StubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The station starters of Radio and of the artist page on the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StationsTest {
    // Effects run on a standard test dispatcher, so a station resumes on the main thread after its
    // network call, as it does on Dispatchers.Main in the app (the default test dispatcher would
    // resume it on the I/O thread).
    @OptIn(ExperimentalTestApi::class)
    private val compose = createAndroidComposeRule(MainActivity::class.java, StandardTestDispatcher())

    // Before the activity starts: the stub server, onboarding done with no genre chosen, and no
    // followed artist left over from another test.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            StubServer.install(ApplicationProvider.getApplicationContext<CometApp>())
            Prefs.setOnboarded(true)
            Prefs.setAutoplay(false)
            Library.followedArtists.value.forEach(Library::toggleFollow)
        }
    }).around(compose)

    private val nova = "UCn8tqGvN_IC0rHclsrYgq0c"

    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Lets time pass for the player's threads until [done]. */
    private fun waitFor(done: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    /** The page's vertical list. */
    private fun list() = compose.onAllNodes(
        hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange),
    ).onFirst()

    private fun topSongIds(artistId: String) = runBlocking { InnerTube.artist(artistId) }
        .sections.first { it.rows }.items.map { it.id }

    @Test
    fun radioStartsGenreAndArtistStations() {
        compose.onAllNodesWithText("Radio").onLast().performClick()
        waitText("Kilo Verse")
        compose.onNodeWithText("Kilo Verse").performClick()
        val kilo = topSongIds("UCTjKDk5lOmBl-9kw52f6Mtz")
        waitFor { PlayerHub.current.value?.id in kilo }

        list().performScrollToKey("g0")
        compose.onNodeWithText("Pop").performClick()
        val pop = runBlocking { InnerTube.searchSongs("pop") }.map(Song::id)
        waitFor { PlayerHub.current.value?.id in pop }
    }

    @Test
    fun artistPageStartsRadio() {
        compose.onNodeWithText("Artists").performClick()
        waitText("Nova Lights")
        compose.onNodeWithText("Nova Lights").performClick()
        waitText("Start radio")
        compose.onNodeWithText("Start radio").performClick()
        val top = topSongIds(nova)
        waitFor { PlayerHub.current.value?.id in top }
    }
}
