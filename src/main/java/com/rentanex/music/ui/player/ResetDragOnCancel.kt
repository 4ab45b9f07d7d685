package com.rentanex.music.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Animates the dismiss drag offset back to zero, suspending until it settles.
 */
suspend fun resetDragOnCancel(drag: Animatable<Float, AnimationVector1D>) { drag.animateTo(0f) }
