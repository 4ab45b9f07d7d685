package com.rentanex.music.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.Prefs
import com.rentanex.music.stub.StubServer
import com.rentanex.music.update.Updater
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The root's update prompt: a newer build is published, downloaded and offered; Later hides it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UpdatePromptTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // The check runs once per process: an earlier test's start has already made it.
    @get:Rule
    val rules = appRule(compose) {
        Prefs.setOnboarded(true)
        StubServer.publishUpdate = true
        Updater::class.java.getDeclaredField("checked").apply { isAccessible = true }.setBoolean(Updater, false)
    }

    @Test
    fun updatePromptLater() {
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Version 1.3.2 is ready").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Later").performClick()
        assertEquals(Updater.State.Idle, Updater.state.value)
        compose.onNodeWithText("Version 1.3.2 is ready").assertDoesNotExist()
    }
}
