package com.rentanex.music.ui.common

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rentanex.music.MainActivity
import com.rentanex.music.appRule
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.InnerTube
import com.rentanex.music.stub.StubServer
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import okio.Buffer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** rememberLoad: a failed load shows the error box, and its Retry loads again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoadRetryTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    private val homeFailed = AtomicBoolean()

    // Home's first request fails (and nothing is cached from another test); every other one goes through.
    @get:Rule
    val rules = appRule(compose) {
        Prefs.setOnboarded(true)
        MemCache.put("home", null)
        InnerTube.setHttp(StubServer.client().newBuilder().addInterceptor { chain ->
            val body = Buffer().also { chain.request().body?.writeTo(it) }.readUtf8()
            if ("FEmusic_home" in body && homeFailed.compareAndSet(false, true)) throw IOException("offline")
            chain.proceed(chain.request())
        }.build())
    }

    @Test
    fun retryAfterAnErrorLoadsAgain() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Retry").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Retry").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Quick picks").fetchSemanticsNodes().isNotEmpty() }
    }
}
