package com.rentanex.music

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.stub.StubServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: a fresh install opens on onboarding. Also run by tools/StartMain (README). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<CometApp>()
        StubServer.install(app)
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idle()
            val texts = composedTexts(controller.get())
            println("screenshot: " + saveScreenshot(controller.get(), "start.png").absolutePath)
            texts.forEach { println("text: $it") }
            assertTrue(texts.toString(), app.getString(R.string.choose_language) in texts)
        }
    }
}
