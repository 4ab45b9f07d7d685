/*
 * Drives the Library tab through a playlist's whole life and checks each step against
 * Library.playlists. A playlist is created through a dialog, then found by name to capture its id.
 * It is then opened, renamed and deleted on its page, with every later check keyed on that id, so
 * a rename is never mistaken for a new playlist. libraryRow scrolls the tab's first scrollable
 * list until a row is composed before returning it, and dialogField limits text input to the field
 * inside the open dialog.
 */
package com.rentanex.music.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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

/** The Library tab's playlists: create, then rename and delete on the playlist's page. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// No screen size qualifier: with one, a text field in a dialog never lets Compose idle
// (robolectric/robolectric#8460).
@Config(qualifiers = "xhdpi")
class LibraryScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = appRule(compose)

    /**
     * Matches only an editable field that sits under a dialog, so typed text never lands in a
     * field on the screen behind it.
     */
    private val dialogField = hasSetTextAction() and hasAnyAncestor(isDialog())

    /**
     * Scrolls the first node that supports scroll-to-index until a node with the text is composed,
     * then returns that node. onNodeWithText fails when the text matches more than one node, so
     * the row's text must be unique on screen.
     */
    private fun libraryRow(text: String): SemanticsNodeInteraction {
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText(text))
        return compose.onNodeWithText(text)
    }

    @Test
    fun playlistCreateRenameDelete() {
        compose.onAllNodesWithText("Library").onLast().performClick()
        // Rows low on the small screen sit under the bottom chrome: they are clicked by semantics.
        libraryRow("New playlist").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(dialogField).performTextInput("Road mix")
        compose.onNodeWithText("Create").performClick()
        // single fails if no playlist or more than one has this name, so this line also checks
        // that Create added exactly one.
        val id = Library.playlists.value.single { it.name == "Road mix" }.id

        libraryRow("Road mix").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("No songs here yet").assertExists()
        compose.onNodeWithContentDescription("Rename").performClick()
        compose.onNode(dialogField).performTextReplacement("Night mix")
        // Requiring a clickable node inside the dialog picks the dialog's confirm button over any
        // other Rename text shown at the same time.
        compose.onNode(hasText("Rename") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        assertEquals("Night mix", Library.playlists.value.single { it.id == id }.name)
        compose.onNodeWithText("Night mix").assertExists()

        compose.onNodeWithContentDescription("Delete playlist").performClick()
        // Deleting is checked twice: the id is gone from Library, and the screen is back on the
        // Library list, with New playlist shown and the renamed row absent.
        assertTrue(Library.playlists.value.none { it.id == id })
        compose.onNodeWithText("New playlist").assertExists()
        compose.onNodeWithText("Night mix").assertDoesNotExist()
    }
}
