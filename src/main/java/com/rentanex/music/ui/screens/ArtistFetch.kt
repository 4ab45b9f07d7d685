/*
 * Holds a browse id and passes it to Stations.artist when invoked.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.playback.Stations

internal class ArtistFetch(val browseId: String) {
    suspend operator fun invoke() = Stations.artist(browseId)
}
