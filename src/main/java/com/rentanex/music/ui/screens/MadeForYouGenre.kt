/*
 * Suspends on Stations.genre for the genre and returns its Boolean result unchanged.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.data.Genre
import com.rentanex.music.playback.Stations

internal suspend fun madeForYouGenre(genre: Genre): Boolean =
    Stations.genre(genre)
