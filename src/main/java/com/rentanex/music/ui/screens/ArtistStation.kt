/*
 * Builds a suspending starter that opens the station for one artist's id.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.ArtistItem
import com.rentanex.music.playback.Stations

internal fun artistStation(artist: ArtistItem): suspend () -> Boolean = {

    Stations.artist(artist.id)

}
