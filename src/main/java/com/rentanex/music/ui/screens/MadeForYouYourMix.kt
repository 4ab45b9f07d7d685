package com.rentanex.music.ui.screens

import com.rentanex.music.playback.Stations

/** Starts the "Your Mix" station. */
internal suspend fun madeForYouYourMix(): Boolean =
    Stations.yourMix()
