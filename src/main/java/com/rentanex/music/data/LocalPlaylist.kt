package com.rentanex.music.data

import com.rentanex.music.net.Song

/** A user-created local playlist. */
data class LocalPlaylist(val id: String, val name: String, val songs: List<Song>)
