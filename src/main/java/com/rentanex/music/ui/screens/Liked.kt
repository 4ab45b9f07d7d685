/*
 * Forwards to Stations.liked, returning its Boolean; exceptions propagate to the caller unchanged.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.playback.Stations

internal suspend fun likedSongsStation(): Boolean = Stations.liked()
