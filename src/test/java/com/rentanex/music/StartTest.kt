/*
 * Launches the main activity under Robolectric as a fresh install, since appRule gets an empty
 * before block and onboarding stays unset. It prints the screen's texts and a screenshot path,
 * then asserts that the language choice is shown.
 */
package com.rentanex.music

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: a fresh install opens on onboarding. Also run by tools/StartMain (README). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = appRule(compose) {}

    @Test
    fun start() {
        // Waiting for idle lets composition settle before the texts are read and the screenshot is
        // taken.
        compose.waitForIdle()
        val texts = composedTexts(compose.activity)
        println("screenshot: " + saveScreenshot(compose.activity, "start.png").absolutePath)
        texts.forEach { println("text: $it") }
        compose.onNodeWithText(compose.activity.getString(R.string.choose_language)).assertExists()
    }
}
