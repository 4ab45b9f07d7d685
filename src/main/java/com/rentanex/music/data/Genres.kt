/*
 * Holds a fixed list of genre tiles and a seven-color pastel palette. Both are built once, when
 * the object is first used. Callers can look up a tile by id, or map any string key to one of the
 * pastel colors.
 */
package com.rentanex.music.data

import androidx.compose.ui.graphics.Color
import com.rentanex.music.R

object Genres {

  /** Two-color gradient for a genre tile. */
  private fun g(a: Long, b: Long) = listOf(Color(a), Color(b))

  /**
   * Each color is a packed ARGB Long with an opaque alpha byte. `byId` scans this list in order,
   * so if two tiles shared an id, only the first could be found.
   */
  val all: List<Genre> =
    listOf(
      Genre("pop", R.string.genre_pop, "pop", g(0xFFFF5F8F, 0xFFFFA36C)),
      Genre("rap", R.string.genre_rap, "rap hip hop", g(0xFF8B7CFF, 0xFF3D2DB5)),
      Genre("rock", R.string.genre_rock, "rock", g(0xFFE53935, 0xFF6D1B1B)),
      Genre("indie", R.string.genre_indie, "indie", g(0xFF7CC9A1, 0xFF2E7D5B)),
      Genre("electronic", R.string.genre_electronic, "electronic", g(0xFF2FC7FF, 0xFF3949AB)),
      Genre("dance", R.string.genre_dance, "dance hits", g(0xFFFFD54F, 0xFFFF6F00)),
      Genre("rnb", R.string.genre_rnb, "r&b soul", g(0xFFB388FF, 0xFF6A1B9A)),
      Genre("latin", R.string.genre_latin, "reggaeton latin", g(0xFFFF7043, 0xFFD81B60)),
      Genre("afro", R.string.genre_afro, "afrobeats", g(0xFFFFB300, 0xFF2E7D32)),
      Genre("kpop", R.string.genre_kpop, "k-pop", g(0xFFFF80AB, 0xFF7C4DFF)),
      Genre("jazz", R.string.genre_jazz, "jazz", g(0xFFBCAAA4, 0xFF4E342E)),
      Genre("classical", R.string.genre_classical, "classical music", g(0xFFE0D7C6, 0xFF8D6E63)),
      Genre("metal", R.string.genre_metal, "metal", g(0xFF90A4AE, 0xFF212121)),
      Genre("chill", R.string.genre_chill, "lofi chill", g(0xFF80DEEA, 0xFF5C6BC0)),
      Genre("reggae", R.string.genre_reggae, "reggae", g(0xFF66BB6A, 0xFFFDD835)),
      Genre("country", R.string.genre_country, "country", g(0xFFFFCC80, 0xFF8D6E63)),
    )

  /** Soft pastel colors for mood cards. */
  val pastel: List<Color> =
    listOf(
      Color(0xFFF7A8C8), Color(0xFFD4F06A), Color(0xFF9EC9FF),
      Color(0xFFFFC38A), Color(0xFFA8F0D4), Color(0xFFC9B6FF), Color(0xFFFFE07A),
    )

  /**
   * The match is exact and case-sensitive. An id that is not in the list returns null.
   */
  fun byId(id: String): Genre? = all.firstOrNull { it.id == id }

  /** Stable pastel pick for a card title/key. */
  fun pastelFor(key: String): Color {
    // Masking with `Int.MAX_VALUE` clears the sign bit, so a negative `hashCode` still gives a
    // valid index. For example, a hash of -7 becomes 2147483641, and 2147483641 % 7 = 2.
    // `String.hashCode` depends only on the characters, so the same key always gets the same
    // color.
    val i = (key.hashCode() and Int.MAX_VALUE) % pastel.size
    return pastel[i]
  }
}
