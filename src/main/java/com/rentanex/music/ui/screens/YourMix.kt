/*
 * Calls Stations.yourMix and returns its Boolean; nothing here catches its exceptions.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.playback.Stations

internal suspend fun yourMixStation(): Boolean = Stations.yourMix()
