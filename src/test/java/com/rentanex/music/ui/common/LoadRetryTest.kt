package com.rentanex.music.ui.common

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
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

/** rememberLoad: a failed load shows the error box, and its Retry loads again (Home, Radio's artists). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoadRetryTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    private val homeFailed = AtomicBoolean()
    private val artistSearchDown = AtomicBoolean(true)

    // Home's first request and every artist search until a test lets them through fail (and
    // nothing is cached from another test); every other one goes through.
    @get:Rule
    val rules = appRule(compose) {
        Prefs.setOnboarded(true)
        MemCache.put("home", null)
        MemCache.put("suggestedArtists:", null)
        InnerTube.setHttp(StubServer.client().newBuilder().addInterceptor { chain ->
            val body = Buffer().also { chain.request().body?.writeTo(it) }.readUtf8()
            if ("FEmusic_home" in body && homeFailed.compareAndSet(false, true)) throw IOException("offline")
            if (InnerTube.ARTISTS_FILTER in body && artistSearchDown.get()) throw IOException("offline")
            chain.proceed(chain.request())
        }.build())
    }

    @Test
    fun retryAfterAnErrorLoadsAgain() {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Retry").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Retry").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Quick picks").fetchSemanticsNodes().isNotEmpty() }
    }

    /** With no artist followed and every suggestion search failed, Radio offers Retry, not a spinner. */
    @Test
    fun radioArtistsRetryAfterFailedSearches() {
        compose.onAllNodesWithText("Radio").onLast().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Retry").fetchSemanticsNodes().isNotEmpty() }
        artistSearchDown.set(false)
        compose.onNodeWithText("Retry").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Kilo Verse").fetchSemanticsNodes().isNotEmpty() }
    }
}
