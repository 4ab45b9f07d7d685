/*
 * Checks that each settings choice survives a reload of Prefs. Each test opens the page from Home,
 * scrolls to one control and taps it. It then calls Prefs.init to read the stored values back and
 * compares them with the choice made. The language test also checks the default Locale and resets
 * both afterwards, and the glass test reads the shared preferences file directly to check the
 * stored keys.
 */
package com.rentanex.music.ui.screens

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.CometApp
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.LocaleHelper
import com.rentanex.music.data.Prefs
import com.rentanex.music.data.ThemeMode
import com.rentanex.music.net.AudioQuality
import com.rentanex.music.stub.StubServer
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Settings: each choice is written through Prefs and read back by the next start's Prefs.init. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsPageTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<CometApp>()

    @get:Rule
    val rules = appRule(compose)

    /** Home's settings button sits beside the app title; the page opens on its credits card. */
    private fun openSettingsAt(text: String) {
        // The settings button has no text of its own, so it is found as the first clickable node
        // that shares a parent with the title text.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Comet Music")))[0].performClick()
        compose.onNodeWithText("Credits").assertExists()
        // Settings is a scrolling list, and a row further down may not exist in the tree until it
        // is scrolled to.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun qualityPersists() {
        openSettingsAt("Low")
        click("Low")
        Prefs.init(app)
        assertEquals(AudioQuality.LOW, Prefs.quality.value)
    }

    @Test
    fun autoplayPersists() {
        openSettingsAt("Autoplay similar songs")
        click("Autoplay similar songs")
        Prefs.init(app)
        // One tap leaves autoplay off, so it must start on for this test.
        assertFalse(Prefs.autoplay.value)
    }

    @Test
    fun themePersists() {
        openSettingsAt("Dark")
        click("Dark")
        Prefs.init(app)
        assertEquals(ThemeMode.DARK, Prefs.theme.value)
    }

    @Test
    fun languageSavedForTheRecreatedActivity() {
        openSettingsAt("Italiano")
        click("Italiano")
        // Lets the language change be applied before the saved tag and the default Locale are
        // checked.
        compose.waitForIdle()
        assertEquals("it", LocaleHelper.saved(app))
        assertEquals("it", Locale.getDefault().language)
        // Back to the device language for the tests after this one.
        Prefs.setLanguage("")
        Locale.setDefault(LocaleHelper.getSystemLocale())
    }

    @Test
    fun glassSliderAndDispersionPersist() {
        openSettingsAt("Storage")
        // A press halfway along the blur track (below its label) sets half of 0..30.
        compose.onNodeWithText("Blur").performTouchInput { click(Offset(visibleSize.width / 2f, height + 14.dp.toPx())) }
        // Half of the 0..30 range is 15; the range 10..20 leaves room for where exactly the press
        // lands on the track.
        assertTrue(Prefs.glass.value.blur in 10f..20f)
        // Dispersion starts on: one tap turns it off.
        click("Dispersion")
        assertFalse(Prefs.glass.value.dispersion)
        // Reads the stored values straight from the comet_music file, so the check does not depend
        // on Prefs' values held in memory.
        val sp = app.getSharedPreferences("comet_music", Context.MODE_PRIVATE)
        assertEquals(Prefs.glass.value.blur, sp.getFloat("glass_blur2", -1f))
        assertFalse(sp.getBoolean("glass_dispersion2", true))
        // Prefs.init must rebuild the same glass value from storage, with blur and dispersion both
        // matching.
        val saved = Prefs.glass.value
        Prefs.init(app)
        assertEquals(saved, Prefs.glass.value)
    }

    @Test
    fun clearCacheShowsZero() {
        openSettingsAt("Clear cache")
        click("Clear cache")
        // After clearing, the size label reads exactly 0 B.
        compose.onNodeWithText("Cache: 0 B").assertExists()
    }

    @Test
    fun creditsOpenAbout() {
        openSettingsAt("Credits")
        click("Credits")
        compose.onNodeWithText("The team").assertExists()
    }
}
