package com.rentanex.music.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** Synced lyrics (LRC) for a song by title, artist and duration. */
object LyricsProvider {
    private lateinit var client: OkHttpClient

    // One `[mm:ss.xx]` or `[mm:ss]` time tag.
    private val timeTag = Regex("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]")

    fun setHttp(client: OkHttpClient) { this.client = client }

    /** The timed lines sorted by time; null when none are found or the request fails. */
    suspend fun fetch(song: Song): List<LyricLine>? = withContext(Dispatchers.IO) {
        runCatching {
            val url = "https://lyrics.example/lrc".toHttpUrl().newBuilder()
                .addQueryParameter("title", song.title)
                .addQueryParameter("artist", song.artistText)
                .addQueryParameter("duration", song.durationSec?.toString().orEmpty())
                .build()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) parse(response.body!!.string()) else null
            }
        }.getOrNull()
    }

    /**
     * Each time tag at the start of a line gives one line with the rest of that line as text
     * (empty text kept); untimed lines such as `[ar:…]` are skipped.
     */
    private fun parse(lrc: String): List<LyricLine>? = lrc.lines().flatMap { line ->
        val tags = generateSequence(timeTag.matchAt(line, 0)) { timeTag.matchAt(line, it.range.last + 1) }.toList()
        val text = line.substring(tags.lastOrNull()?.range?.last?.plus(1) ?: 0).trim()
        tags.map { m ->
            val (min, sec, frac) = m.destructured
            LyricLine(min.toLong() * 60_000 + sec.toLong() * 1000 + frac.padEnd(3, '0').toLong(), text)
        }
    }.sortedBy { it.timeMs }.ifEmpty { null }
}
