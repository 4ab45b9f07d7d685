package com.rentanex.music.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// Animates the dismiss drag offset back to zero.
suspend fun resetDragOnEnd(drag: Animatable<Float, AnimationVector1D>) { drag.animateTo(0f) }
