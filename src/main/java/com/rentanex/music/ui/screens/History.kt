/*
 * Delegates to Stations.history; its Boolean result and any exceptions reach the caller.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.playback.Stations

internal suspend fun historyStation(): Boolean = Stations.history()
