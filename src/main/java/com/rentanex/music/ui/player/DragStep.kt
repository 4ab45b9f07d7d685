package com.rentanex.music.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import kotlin.ranges.coerceAtLeast

// Moves the dismiss drag offset by dy, never below zero.
suspend fun dragStep(drag: Animatable<Float, AnimationVector1D>, dy: Float) { drag.snapTo((drag.value + dy).coerceAtLeast(0f)) }
