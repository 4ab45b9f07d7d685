/*
 * Runs the Compose UI in a single activity whose base context is wrapped with the app locale.
 * Edge-to-edge is turned on before `super.onCreate`.
 */
package com.rentanex.music

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.rentanex.music.data.LocaleHelper
import com.rentanex.music.ui.CometMusicApp

class MainActivity : ComponentActivity() {

  /**
   * This runs before `onCreate`, so every resource the activity reads later resolves in the
   * wrapped locale.
   */
  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(LocaleHelper.wrap(newBase))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Lay content behind the (transparent) system bars.
    enableEdgeToEdge()
    super.onCreate(savedInstanceState)
    setContent { CometMusicApp() }
  }
}
