package com.rentanex.music

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.rentanex.music.data.Prefs
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.stub.StubServer
import java.io.File
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/** All Text semantics of every Compose root in the activity's window. */
fun composedTexts(activity: Activity): List<String> {
    val roots = mutableListOf<ViewRootForTest>()
    fun walk(v: View) {
        if (v is ViewRootForTest) roots += v
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    val out = mutableListOf<String>()
    fun collect(n: SemanticsNode) {
        n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        n.children.forEach { collect(it) }
    }
    roots.forEach { collect(it.semanticsOwner.unmergedRootSemanticsNode) }
    return out
}

/**
 * Captures the activity window with PixelCopy (-Drobolectric.pixelCopyRenderMode=hardware renders
 * Compose's RenderNodes) and saves it as a PNG under target/screenshots.
 */
fun saveScreenshot(activity: Activity, name: String): File {
    shadowOf(Looper.getMainLooper()).idle()
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    var result: Int? = null
    PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
    shadowOf(Looper.getMainLooper()).idle()
    check(result == PixelCopy.SUCCESS) { "PixelCopy result: $result" }
    val dir = File(System.getProperty("screenshot.dir") ?: "target/screenshots").also { it.mkdirs() }
    return File(dir, name).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}

/**
 * Starts the app on the stub server around [compose]: before the activity launches, the server's
 * client is handed to the app and [before] runs (by default the onboarding is marked done). After
 * the test its player is emptied and released, so that neither its queue nor its sound reaches a
 * later test (PlayerHub outlives each test's app).
 */
fun appRule(compose: TestRule, before: () -> Unit = { Prefs.setOnboarded(true) }): RuleChain =
    RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            StubServer.install(ApplicationProvider.getApplicationContext())
            before()
        }

        override fun after() = PlayerHub.player.run { clearMediaItems(); release() }
    }).around(compose)
