package com.rentanex.music.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.rentanex.music.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ZzDebugTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun a_textOnly() {
        compose.activity.setContent { AlertDialog({}, { Text("ok") }, text = { Text("hi") }) }
        val t = System.currentTimeMillis(); compose.waitForIdle(); println("DBG textOnly " + (System.currentTimeMillis() - t))
    }

    @Test
    fun b_field() {
        compose.activity.setContent { AlertDialog({}, { Text("ok") }, text = { OutlinedTextField("x", {}) }) }
        val t = System.currentTimeMillis(); compose.waitForIdle(); println("DBG field " + (System.currentTimeMillis() - t))
    }

    @Test
    fun c_noDialogField() {
        compose.activity.setContent { OutlinedTextField("x", {}) }
        val t = System.currentTimeMillis(); compose.waitForIdle(); println("DBG plainfield " + (System.currentTimeMillis() - t))
    }
}
