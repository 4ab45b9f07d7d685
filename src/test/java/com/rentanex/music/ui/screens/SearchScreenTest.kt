/*
 * Drives the Search tab against the stub server, comparing what the screen shows with results
 * fetched straight from InnerTube. search opens the tab, types the query and submits it through
 * the keyboard action. The paging test fetches the first page and its continuation ahead of time,
 * then waits for items from both to appear in the list. The retry test swaps in an HTTP client
 * that always fails, then restores the stub with StubServer.install before pressing Retry.
 */
package com.rentanex.music.ui.screens

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.CometApp
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.AlbumItem
import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.MusicItem
import com.rentanex.music.net.PlaylistItem
import com.rentanex.music.net.Song
import com.rentanex.music.stub.StubServer
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Search tab on the stub server: results and paging, suggestions, recent searches, retry. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<CometApp>()

    @get:Rule
    val rules = appRule(compose)

    /**
     * True once at least one node has the text; it never throws, so it fits as a waitUntil
     * condition.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun search(query: String) {
        // onLast: the word Search can appear more than once, and the last match is the one
        // clicked.
        compose.onAllNodesWithText("Search").onLast().performClick()
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    /**
     * The when has no else branch, which compiles only because these four cases cover MusicItem.
     */
    private fun title(item: MusicItem) = when (item) {
        is Song -> item.title
        is AlbumItem -> item.title
        is ArtistItem -> item.title
        is PlaylistItem -> item.title
    }

    @Test
    fun resultsPageOnAndOpen() {
        // Fetched before the search is typed, so the expected titles come from the stub server
        // rather than being written into the test.
        val first = runBlocking { InnerTube.search("pop", "") }
        // The !! fails the test at once if the first page has no continuation token.
        val second = runBlocking { InnerTube.searchMore("pop", "", first.continuation!!) }
        search("pop")
        compose.waitUntil(10_000) { shown(title(first.items[0])) }
        // The second page's last result comes in once the list's end is near.
        compose.waitUntil(10_000) {
            // performScrollToNode throws while the title is not yet in the list; runCatching turns
            // that into false, so the wait keeps retrying until the next page has loaded.
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(title(second.items.last()))) }.isSuccess
        }
        // A result that is not a song opens its page.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        // The cast fails the test if the first result is not an artist; an artist's page shows
        // Follow, which the next wait looks for.
        compose.onAllNodesWithText((first.items[0] as ArtistItem).title)[0].performClick()
        compose.waitUntil(10_000) { shown("Follow") }
    }

    @Test
    fun suggestionSubmitsAndRecentSearchesClear() {
        compose.onAllNodesWithText("Search").onLast().performClick()
        compose.onNode(hasSetTextAction()).performTextInput("neo")
        compose.waitUntil(10_000) { shown("neon hearts") }
        compose.onNodeWithText("neon hearts").performClick()
        // The tapped suggestion is saved at the front of recent searches.
        assertEquals("neon hearts", Prefs.recentSearches.value.first())
        compose.waitUntil(10_000) { shown("Neon Hearts") }

        // Clearing the field brings back the recent searches list in place of the results.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNodeWithText("Recent searches").assertExists()
        compose.onNodeWithText("neon hearts").assertExists()
        compose.onNodeWithText("Clear").performClick()
        assertTrue(Prefs.recentSearches.value.isEmpty())
        compose.onNodeWithText("Recent searches").assertDoesNotExist()
    }

    @Test
    fun noResults() {
        search("love")
        compose.waitUntil(10_000) { shown("No results") }
    }

    @Test
    fun failedSearchRetries() {
        // Every request through this client throws, so the search ends in the error box.
        InnerTube.setHttp(OkHttpClient.Builder().addInterceptor { throw IOException("offline") }.build())
        search("glass")
        compose.waitUntil(10_000) { shown("Could not load this") }
        StubServer.install(app)
        compose.onNodeWithText("Retry").performClick()
        compose.waitUntil(10_000) { shown("City of Glass") }
    }
}
