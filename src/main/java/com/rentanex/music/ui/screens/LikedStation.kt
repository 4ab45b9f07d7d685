/*
 * Holds a suspending starter for the liked station, run only when invoked.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.playback.Stations

internal val likedStation: suspend () -> Boolean = { Stations.liked() }
