/*
 * Fetches an artist's page by id, turning any thrown failure into null instead.
 */
package com.rentanex.music.ui.screens

import com.rentanex.music.net.ArtistItem
import com.rentanex.music.net.ArtistPage
import com.rentanex.music.net.InnerTube

internal suspend fun loadArtistPage(artist: ArtistItem): ArtistPage? = runCatching { InnerTube.artist(artist.id) }.getOrNull()
