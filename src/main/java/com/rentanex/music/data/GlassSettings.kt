package com.rentanex.music.data

/** User-tunable "liquid glass" parameters. */
data class GlassSettings(
  val blur: Float = 0f,            // frosting
  val refraction: Float = 1.5f,    // edge refraction strength
  val tint: Float = 0.10f,         // white wash over the glass
  val dispersion: Boolean = true,  // chromatic aberration (rainbow edges)
)
