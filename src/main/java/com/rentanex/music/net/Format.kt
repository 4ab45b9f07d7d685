package com.rentanex.music.net

/** Seconds of an `m:ss` or `h:mm:ss` text (digits and colons only), else null. */
internal fun parseDuration(text: String): Int? {
    val parts = text.trim().split(':')
    if (parts.size !in 2..3 || parts.any { p -> p.isEmpty() || p.any { it !in '0'..'9' } }) return null
    return parts.fold(0) { acc, p -> acc * 60 + (p.toIntOrNull() ?: return null) }
}

private val sizeSuffix = Regex("=w\\d+-h\\d+[^/]*$")

/** A googleusercontent / ggpht thumbnail URL rewritten to [size] px; other URLs unchanged. */
fun String?.hiRes(size: Int = 544): String? =
    if (this != null && ("lh3.googleusercontent.com" in this || "yt3.ggpht.com" in this)) replace(sizeSuffix, "=w$size-h$size") else this

@JvmName("hiResUrl")
fun hiRes(url: String?, size: Int): String? = url.hiRes(size)
