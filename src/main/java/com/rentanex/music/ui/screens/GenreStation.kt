package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genre
import com.rentanex.music.playback.Stations

/**
 * Passes g straight to Stations.genre; its exceptions reach the caller.
 */
internal suspend fun genreStation(g: Genre): Boolean = Stations.genre(g)
