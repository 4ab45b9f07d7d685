package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genre
import com.rentanex.music.playback.Stations

/**
 * Passes genre straight to Stations.genre; its exceptions reach the caller.
 */
internal suspend fun genreStation(genre: Genre): Boolean = Stations.genre(genre)
