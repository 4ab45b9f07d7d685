/*
 * Builds a fixed set of Compose vector icons from SVG-style path strings on a 24-unit viewport.
 * Every public property calls the private icon helper once, when the object is first initialized.
 * The helper parses each string, adds filled paths before stroked ones, and returns the finished
 * vector. Color is fixed to Color.Black inside each vector, and the stroke width is 1.9 unless an
 * icon passes its own.
 */
package com.rentanex.music.ui.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * Icon set authored on a 24×24 grid. Each icon is built from filled and/or
 * stroked path strings drawn in Color.Black.
 */
object CometIcons {
    // Relative path fragment for a full circle of radius 8.5.
    private const val RING = "a8.5 8.5 0 1 1 0 17 a8.5 8.5 0 1 1 0 -17z"

    /**
     * A right-pointing triangle whose left edge runs at x 8 from y 5.6 to 18.4, with each corner
     * rounded by a 1.1-radius arc.
     */
    val play: ImageVector = icon("play", filled = listOf(
        "M8 5.6v12.8a1.1 1.1 0 0 0 1.7 0.92l10-6.4a1.1 1.1 0 0 0 0-1.84l-10-6.4A1.1 1.1 0 0 0 8 5.6z",
    ))

    /**
     * Two rounded bars spanning y 5 to 19. The edges reach 1.2 past the straight runs, so the bars
     * cover x 5.8–10.8 and 13.2–18.2, leaving a 2.4-unit gap.
     */
    val pause: ImageVector = icon("pause", filled = listOf(
        "M7 5h2.6a1.2 1.2 0 0 1 1.2 1.2v11.6a1.2 1.2 0 0 1 -1.2 1.2H7a1.2 1.2 0 0 1 -1.2 -1.2V6.2A1.2 1.2 0 0 1 7 5z",
        "M14.4 5H17a1.2 1.2 0 0 1 1.2 1.2v11.6a1.2 1.2 0 0 1 -1.2 1.2h-2.6a1.2 1.2 0 0 1 -1.2 -1.2V6.2a1.2 1.2 0 0 1 1.2 -1.2z",
    ))

    /**
     * Two right-pointing triangles joined at x 12 form one closed path, so they share a single
     * fill.
     */
    val next: ImageVector = icon("next", filled = listOf(
        "M3.5 6.6v10.8a0.9 0.9 0 0 0 1.4 0.74L12 13.2v4.2a0.9 0.9 0 0 0 1.4 0.74l7.6 -5.4a0.9 0.9 0 0 0 0 -1.48l-7.6 -5.4A0.9 0.9 0 0 0 12 6.6v4.2L4.9 5.86A0.9 0.9 0 0 0 3.5 6.6z",
    ))

    /**
     * Mirrors next across x 12. Every x is reflected (3.5 becomes 20.5) and each arc's sweep flag
     * flips from 0 to 1, so the rounded corners still bulge outward.
     */
    val previous: ImageVector = icon("previous", filled = listOf(
        "M20.5 6.6v10.8a0.9 0.9 0 0 1 -1.4 0.74L12 13.2v4.2a0.9 0.9 0 0 1 -1.4 0.74l-7.6 -5.4a0.9 0.9 0 0 1 0 -1.48l7.6 -5.4A0.9 0.9 0 0 1 12 6.6v4.2l7.1 -4.94A0.9 0.9 0 0 1 20.5 6.6z",
    ))

    /**
     * The door is cut from the bottom edge: from (14.5,20) the path rises to y 14.4, steps left to
     * x 9.5, and drops back to y 20.
     */
    val home: ImageVector = icon("home", stroked = listOf(
        "M4 10.4L12 4l8 6.4V19a1 1 0 0 1 -1 1h-4.5v-5.6h-5V20H5a1 1 0 0 1 -1 -1z",
    ))

    /**
     * The lens is a radius-6.5 circle centered at (10.5,10.5), drawn as two half arcs because
     * under SVG rules an arc whose start and end points match draws nothing.
     */
    val search: ImageVector = icon("search", strokeWidth = 2.1f, stroked = listOf(
        "M10.5 4a6.5 6.5 0 1 1 0 13a6.5 6.5 0 1 1 0 -13z",
        "M15.4 15.4L20 20",
    ))

    /**
     * Two upright strokes and one slanted stroke, drawn at a heavier 2.1 width.
     */
    val library: ImageVector = icon("library", strokeWidth = 2.1f, stroked = listOf(
        "M5 4.5v15",
        "M9.5 4.5v15",
        "M14 5.2l4.8 14",
    ))

    /**
     * Uses the same path data as heartFilled, so toggling between the outline and the fill keeps
     * the exact shape and position.
     */
    val heart: ImageVector = icon("heart", stroked = listOf(
        "M12 19.6l-1.2-1.08C6.6 14.8 4 12.4 4 9.4 4 7 5.9 5.1 8.3 5.1c1.4 0 2.8 0.66 3.7 1.7 0.9 -1.04 2.3 -1.7 3.7 -1.7 2.4 0 4.3 1.9 4.3 4.3 0 3 -2.6 5.4 -6.8 9.12z",
    ))

    val heartFilled: ImageVector = icon("heart_filled", filled = listOf(
        "M12 19.6l-1.2-1.08C6.6 14.8 4 12.4 4 9.4 4 7 5.9 5.1 8.3 5.1c1.4 0 2.8 0.66 3.7 1.7 0.9 -1.04 2.3 -1.7 3.7 -1.7 2.4 0 4.3 1.9 4.3 4.3 0 3 -2.6 5.4 -6.8 9.12z",
    ))

    /**
     * Three dots of radius 1.6 centered at x 6, 12 and 18 on y 12, each closed from two half arcs.
     */
    val more: ImageVector = icon("more", filled = listOf(
        "M6 10.4a1.6 1.6 0 1 1 0 3.2a1.6 1.6 0 1 1 0 -3.2z",
        "M12 10.4a1.6 1.6 0 1 1 0 3.2a1.6 1.6 0 1 1 0 -3.2z",
        "M18 10.4a1.6 1.6 0 1 1 0 3.2a1.6 1.6 0 1 1 0 -3.2z",
    ))

    /**
     * A chevron with its point at (8,12) and arms reaching back to x 14.5.
     */
    val back: ImageVector = icon("back", strokeWidth = 2.3f, stroked = listOf(
        "M14.5 5.5L8 12l6.5 6.5",
    ))

    /**
     * The point sits at (12,15.5), 6 units below the arm ends.
     */
    val chevronDown: ImageVector = icon("down", strokeWidth = 2.3f, stroked = listOf(
        "M6 9.5l6 6 6-6",
    ))

    /**
     * The point sits at (15.5,12).
     */
    val chevronRight: ImageVector = icon("right", strokeWidth = 2.1f, stroked = listOf(
        "M9.5 6l6 6-6 6",
    ))

    /**
     * The line from the lower left to the upper right is split into two paths that stop at
     * (10.1,14.6) and restart at (13.9,9.4). This leaves a gap where it would cross the first
     * curve. The last two paths are arrowheads at (20,7) and (20,17).
     */
    val shuffle: ImageVector = icon("shuffle", stroked = listOf(
        "M4 7h3c3 0 5 10 8 10h5",
        "M4 17h3c1.3 0 2.3 -1 3.1 -2.4",
        "M13.9 9.4C14.7 8 15.7 7 17 7h3",
        "M17.5 4.5L20 7l-2.5 2.5",
        "M17.5 14.5L20 17l-2.5 2.5",
    ))

    /**
     * Two rounded arms, with arrowheads at (19,7) and (5,17).
     */
    val repeat: ImageVector = icon("repeat", stroked = listOf(
        "M5 11V9.5A2.5 2.5 0 0 1 7.5 7H19",
        "M16.5 4.5L19 7l-2.5 2.5",
        "M19 13v1.5a2.5 2.5 0 0 1 -2.5 2.5H5",
        "M7.5 19.5L5 17l2.5 -2.5",
    ))

    /**
     * Adds a fifth stroke to repeat's four paths: a short flag up to (12.3,9.8), then a vertical
     * line down to y 14.4 in the middle of the loop.
     */
    val repeatOne: ImageVector = icon("repeat_one", stroked = listOf(
        "M5 11V9.5A2.5 2.5 0 0 1 7.5 7H19",
        "M16.5 4.5L19 7l-2.5 2.5",
        "M19 13v1.5a2.5 2.5 0 0 1 -2.5 2.5H5",
        "M7.5 19.5L5 17l2.5 -2.5",
        "M11.2 10.6l1.1 -0.8v4.6",
    ))

    /**
     * The bubble's tail drops from the bottom edge to (6,19.5). The two inner lines are 8 and 5
     * units long.
     */
    val lyrics: ImageVector = icon("lyrics", stroked = listOf(
        "M5.5 4h13A1.5 1.5 0 0 1 20 5.5v9a1.5 1.5 0 0 1 -1.5 1.5H10l-4 3.5V16H5.5A1.5 1.5 0 0 1 4 14.5v-9A1.5 1.5 0 0 1 5.5 4z",
        "M8 8.5h8",
        "M8 11.5h5",
    ))

    /**
     * The third line is cut to 9 units to leave room for a small closed triangle at
     * (16.5,14.5)–(16.5,19.5)–(20.5,17), which is outlined rather than filled.
     */
    val queue: ImageVector = icon("queue", stroked = listOf(
        "M4 6h16",
        "M4 11h16",
        "M4 16h9",
        "M16.5 14.5v5l4-2.5z",
    ))

    val download: ImageVector = icon("download", strokeWidth = 2.0f, stroked = listOf(
        "M12 4v11",
        "M7.5 10.5L12 15l4.5-4.5",
        "M5 19.5h14",
    ))

    // Cached state: a ring holding a check.
    val downloaded: ImageVector = icon("downloaded", stroked = listOf(
        "M12 3.5a8.5 8.5 0 1 1 0 17 a8.5 8.5 0 1 1 0 -17z",
        "M8.2 12.2l2.6 2.6 5-5.2",
    ))

    /**
     * Two diagonals crossing at (12,12).
     */
    val close: ImageVector = icon("close", strokeWidth = 2.1f, stroked = listOf(
        "M6.5 6.5l11 11",
        "M17.5 6.5l-11 11",
    ))

    val add: ImageVector = icon("add", strokeWidth = 2.1f, stroked = listOf(
        "M12 5v14",
        "M5 12h14",
    ))

    val check: ImageVector = icon("check", strokeWidth = 2.2f, stroked = listOf(
        "M5 12.5l4.5 4.5L19 7.5",
    ))

    /**
     * A radius-3 hub with eight 2.4-unit rays that start 6.6 units from the center. The diagonal
     * rays step 1.7 on each axis.
     */
    val settings: ImageVector = icon("settings", stroked = listOf(
        "M12 9a3 3 0 1 1 0 6a3 3 0 1 1 0 -6z",
        "M12 3v2.4",
        "M12 18.6V21",
        "M3 12h2.4",
        "M18.6 12H21",
        "M5.6 5.6l1.7 1.7",
        "M16.7 16.7l1.7 1.7",
        "M5.6 18.4l1.7 -1.7",
        "M16.7 7.3l1.7 -1.7",
    ))

    /**
     * A radius-8.5 ring around the center with a radius-2 hub.
     */
    val album: ImageVector = icon("album", stroked = listOf(
        "M12 3.5a8.5 8.5 0 1 1 0 17 a8.5 8.5 0 1 1 0 -17z",
        "M12 10a2 2 0 1 1 0 4a2 2 0 1 1 0 -4z",
    ))

    /**
     * The head is a radius-3.8 circle centered at (12,7.8). The s command mirrors the first
     * control point, so the shoulders are symmetric.
     */
    val artist: ImageVector = icon("artist", stroked = listOf(
        "M12 4a3.8 3.8 0 1 1 0 7.6a3.8 3.8 0 1 1 0 -7.6z",
        "M4.5 20c0.8 -3.6 3.8 -5.6 7.5 -5.6s6.7 2 7.5 5.6",
    ))

    /**
     * A radius-8.5 ring with hands from the center up to y 7.5 and out to (15,14).
     */
    val history: ImageVector = icon("history", stroked = listOf(
        "M12 3.5a8.5 8.5 0 1 1 0 17 a8.5 8.5 0 1 1 0 -17z",
        "M12 7.5V12l3 2",
    ))

    /**
     * The note heads are radius-2.5 circles centered at (6.5,17.5) and (16.5,15). Each one touches
     * the right end of its stem.
     */
    val note: ImageVector = icon("note", stroked = listOf(
        "M9 17.5V6.5l10 -2.5v11",
        "M9 17.5a2.5 2.5 0 1 1 -5 0a2.5 2.5 0 1 1 5 0z",
        "M19 15a2.5 2.5 0 1 1 -5 0a2.5 2.5 0 1 1 5 0z",
    ))

    val trash: ImageVector = icon("trash", stroked = listOf(
        "M5 7h14",
        "M10 4h4",
        "M7 7l1 12.5a1 1 0 0 0 1 0.9h6a1 1 0 0 0 1 -0.9L17 7",
    ))

    /**
     * Each inner and outer pair uses opposite sweep flags, so the arcs on each side bow away from
     * the center dot.
     */
    val radio: ImageVector = icon("radio", stroked = listOf(
        "M12 10.5a1.5 1.5 0 1 1 0 3a1.5 1.5 0 1 1 0 -3z",
        "M8.5 8.5a5 5 0 0 0 0 7",
        "M15.5 8.5a5 5 0 0 1 0 7",
        "M5.7 5.7a9 9 0 0 0 0 12.6",
        "M18.3 5.7a9 9 0 0 1 0 12.6",
    ))

    /**
     * The same layout as queue, with 11-unit lines and a triangle at
     * (14.5,14)–(14.5,20)–(19.5,17).
     */
    val playNext: ImageVector = icon("play_next", stroked = listOf(
        "M4 6h11",
        "M4 11h11",
        "M4 16h6",
        "M14.5 14v6l5 -3z",
    ))

    /**
     * The plus is centered at (17.5,16.5), with 7-unit arms.
     */
    val playlistAdd: ImageVector = icon("playlist_add", stroked = listOf(
        "M4 6h12",
        "M4 11h12",
        "M4 16h7",
        "M17.5 13v7",
        "M14 16.5h7",
    ))

    /** 2×2 grid mark. */
    val grid: ImageVector = icon("grid", filled = listOf(
        "M5.5 4h4a1.5 1.5 0 0 1 1.5 1.5v4a1.5 1.5 0 0 1 -1.5 1.5h-4A1.5 1.5 0 0 1 4 9.5v-4A1.5 1.5 0 0 1 5.5 4z",
        "M14.5 4h4a1.5 1.5 0 0 1 1.5 1.5v4a1.5 1.5 0 0 1 -1.5 1.5h-4a1.5 1.5 0 0 1 -1.5 -1.5v-4A1.5 1.5 0 0 1 14.5 4z",
        "M5.5 13h4a1.5 1.5 0 0 1 1.5 1.5v4a1.5 1.5 0 0 1 -1.5 1.5h-4A1.5 1.5 0 0 1 4 18.5v-4A1.5 1.5 0 0 1 5.5 13z",
        "M14.5 13h4a1.5 1.5 0 0 1 1.5 1.5v4a1.5 1.5 0 0 1 -1.5 1.5h-4a1.5 1.5 0 0 1 -1.5 -1.5v-4a1.5 1.5 0 0 1 1.5 -1.5z",
    ))

    /** Filled home. */
    val homeFilled: ImageVector = icon("home_filled", filled = listOf(
        "M3.6 10.2L11.3 4a1.1 1.1 0 0 1 1.4 0l7.7 6.2a1 1 0 0 1 0.4 0.8V19a1 1 0 0 1 -1 1h-4.6v-5.4h-6.4V20H4.2a1 1 0 0 1 -1 -1v-8a1 1 0 0 1 0.4 -0.8z",
    ))

    /** Globe. */
    val language: ImageVector = icon("language", stroked = listOf(
        "M12 3.5a8.5 8.5 0 1 1 0 17a8.5 8.5 0 1 1 0 -17z",
        "M3.5 12h17",
        "M12 3.5c2.3 2.4 3.4 5.2 3.4 8.5s-1.1 6.1 -3.4 8.5c-2.3 -2.4 -3.4 -5.2 -3.4 -8.5s1.1 -6.1 3.4 -8.5z",
    ))

    /** Pencil. */
    val edit: ImageVector = icon("edit", stroked = listOf(
        "M4.5 19.5l1 -4L15.8 5.2a1.8 1.8 0 0 1 2.6 0l0.4 0.4a1.8 1.8 0 0 1 0 2.6L8.5 18.5z",
    ))

    /** Filled heartbeat pulse. */
    val filledPulse: ImageVector = icon("filled_pulse", filled = listOf(
        "M2 11h4.6l3 -6.4 4.6 12.4 2.4 -6H22v2h-4l-2.8 7q-1 2.6 -2 0L9.4 9.8 7.9 13H2z",
    ))

    // Builds a 24×24 vector: filled paths first, then round-capped stroked paths.
    private fun icon(
        name: String,
        strokeWidth: Float = 1.9f,
        filled: List<String> = emptyList(),
        stroked: List<String> = emptyList(),
    ): ImageVector {
        // A single value sets both the dp size and the viewport, so one path unit draws as one dp
        // at the default size.
        val size = 24f
        val builder = ImageVector.Builder(name, size.dp, size.dp, size, size)
        // A new PathParser is used for each string. Filled paths are added first, so any stroked
        // path in the same icon would draw on top.
        filled.forEach { d ->
            builder.addPath(
                pathData = PathParser().parsePathString(d).toNodes(),
                fill = SolidColor(Color.Black),
            )
        }
        // Round caps and joins apply to every stroked path, and all of an icon's strokes share one
        // width.
        stroked.forEach { d ->
            builder.addPath(
                pathData = PathParser().parsePathString(d).toNodes(),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = strokeWidth,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        // Each result is stored in a val of the object, so every icon is parsed and built only
        // once.
        return builder.build()
    }
}
