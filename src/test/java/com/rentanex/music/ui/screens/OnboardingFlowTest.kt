/*
 * Walks the first-run flow end to end against the stub server and checks that each step is written
 * to Prefs or Library. The language step is passed unchanged and one genre is picked. The artist
 * step toggles one artist, then Done marks onboarding complete and the app's home title appears.
 */
package com.rentanex.music.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.CometApp
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A fresh start: language, genres, artists to follow, then the app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OnboardingFlowTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The setup block is empty, so onboarding is not marked done and the activity opens on the
     * language step.
     */
    @get:Rule
    val rules = appRule(compose) {}

    @Test
    fun finishingSavesGenresFollowsAndOpensHome() {
        compose.onNodeWithText("Choose your language").assertExists()
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Rock").performClick()
        compose.onNodeWithText("Next").performClick()
        // Genres are stored as lower-case keys: tapping Rock saves rock and nothing else.
        assertEquals(listOf("rock"), Prefs.genres.value)

        // Artists come from a search per chosen genre.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Rust Valley").fetchSemanticsNodes().isNotEmpty() }
        // The follow state is read before the tap, so the check holds whether or not Rust Valley
        // was already followed; the tap only has to flip it.
        val followed = Library.followedArtists.value.any { it.title == "Rust Valley" }
        compose.onNodeWithText("Rust Valley").performClick()
        assertEquals(!followed, Library.followedArtists.value.any { it.title == "Rust Valley" })
        compose.onNodeWithText("Done").performClick()
        assertTrue(Prefs.onboarded.value)
        compose.onNodeWithText("Comet Music").assertExists()
    }
}
