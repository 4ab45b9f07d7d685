package com.rentanex.music.data

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

/** A genre tile. [query] is its search string. */
data class Genre(
  val id: String,
  @StringRes val name: Int,
  val query: String,
  val colors: List<Color>,
)
