package com.rentanex.music.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.CometApp
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.Prefs
import com.rentanex.music.stub.StubServer
import com.rentanex.music.update.Updater
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The root's update prompt: a newer build is published, downloaded and offered; Later hides it; the build that runs is not offered again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class UpdatePromptTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<CometApp>()

    /** The check runs once per process: an earlier test's start, or this test, has already made it. */
    private fun allowAnotherCheck() =
        Updater::class.java.getDeclaredField("checked").apply { isAccessible = true }.setBoolean(Updater, false)

    @get:Rule
    val rules = appRule(compose) {
        Prefs.setOnboarded(true)
        StubServer.publishUpdate = true
        allowAnotherCheck()
    }

    @Test
    fun updatePromptLater() {
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Version 1.3.2 is ready").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Later").performClick()
        assertEquals(Updater.State.Idle, Updater.state.value)
        compose.onNodeWithText("Version 1.3.2 is ready").assertDoesNotExist()

        // Once the running build is the served one, it is neither offered nor kept again.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 8
        allowAnotherCheck()
        runBlocking { Updater.check(app) }
        assertEquals(Updater.State.Idle, Updater.state.value)
        assertEquals(0, File(app.cacheDir, "updates").listFiles()?.size ?: 0)
    }
}
