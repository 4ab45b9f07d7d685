package com.rentanex.music.ui.screens

import com.rentanex.music.playback.Stations

/**
 * Returns the Boolean from Stations.yourMix unchanged; exceptions reach the caller.
 */
private suspend fun yourMix(): Boolean = Stations.yourMix()
