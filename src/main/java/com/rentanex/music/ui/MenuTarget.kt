package com.rentanex.music.ui

import com.rentanex.music.net.Song

// What the long-press sheet is currently acting on: the song, plus the user playlist or queue position
// it was opened from, if any.
data class MenuTarget(val song: Song, val userPlaylistId: String? = null, val queueIndex: Int? = null)
