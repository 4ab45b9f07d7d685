package com.rentanex.music.data

/** Theme mode: follow system or force one. */
enum class ThemeMode { SYSTEM, DARK, LIGHT }
