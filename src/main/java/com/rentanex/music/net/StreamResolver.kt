/*
 * Resolves a video ID to a playable audio stream URL by asking two extractor libraries in turn,
 * choosing a stream by the current quality's itag order, and caching the URL until shortly before
 * it expires. init must run before resolve, since it sets up both extractors and the lateinit
 * client used for the HEAD check. invalidate clears a track's cached URL and toggles which
 * extractor is tried first, so a failing source can be bypassed on retry.
 */
package com.rentanex.music.net

import android.net.Uri
import android.util.Log
import dev.maxrave.pipepipe.extractor.NewPipe as PipeExtractorNewPipe
import dev.maxrave.pipepipe.extractor.ServiceList as PipeServiceList
import dev.maxrave.pipepipe.extractor.stream.StreamInfo as PipeStreamInfo
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.schabi.newpipe.extractor.NewPipe as BraveExtractorNewPipe
import org.schabi.newpipe.extractor.ServiceList as BravePipeServiceList
import org.schabi.newpipe.extractor.stream.StreamInfo as BraveStreamInfo

object StreamResolver {
    private const val TAG = "StreamResolver"

    /**
     * Volatile, so a change from another thread is seen by the next pick; already cached URLs keep
     * their old quality.
     */
    @Volatile var quality: AudioQuality = AudioQuality.HIGH

    // videoId -> (stream URL, expiry in epoch millis)
    private val cache = ConcurrentHashMap<String, Pair<String, Long>>()

    // Tracks whose next resolve tries the fallback extractor first.
    private val preferFallback: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private lateinit var checkClient: OkHttpClient

    /**
     * Priority itag order per quality.
     */
    private fun order(q: AudioQuality): List<Int> = when (q) {
        // pick takes the first itag in this list that the extractor returned; if none match, it
        // uses the first stream returned.
        AudioQuality.HIGH   -> listOf(251, 140, 250, 249, 139)
        AudioQuality.NORMAL -> listOf(250, 140, 251, 249, 139)
        AudioQuality.LOW    -> listOf(249, 139, 250, 140, 251)
    }

    fun init(client: OkHttpClient) {
        // Short timeout: bounds the pre-flight too.
        checkClient = client.newBuilder().callTimeout(8, TimeUnit.SECONDS).build()
        // Primary extractor.
        PipeExtractorNewPipe.init(PipeDownloader(client))
        runCatching { PipeServiceList.YouTube.setTokens("") }
        // Fallback extractor.
        BraveExtractorNewPipe.init(BraveDownloader(client))
    }

    /** Drop the cached URL and flip which extractor is tried first for this track. */
    fun invalidate(videoId: String) {
        cache.remove(videoId)
        // add returns false when the ID is already present, so a second invalidate removes it and
        // restores primary-first order.
        if (!preferFallback.add(videoId)) preferFallback.remove(videoId) // toggle
    }

    @Throws(IOException::class)
    fun resolve(videoId: String): String {
        // A cached URL is reused only while more than two minutes remain before it expires.
        cache[videoId]?.let { (url, expiresAt) ->
            if (expiresAt - System.currentTimeMillis() > 120_000) return url
        }

        // Order embodies preference: primary first, or fallback first
        val stages: List<Pair<String, (String) -> List<Pair<Int, String>>?>> = listOf(
            "pipepipe" to ::pipePipe,
            "bravepipe" to ::bravePipe,
        )
        val ordered = if (videoId in preferFallback) stages.reversed() else stages

        var lastError: Throwable? = null
        for ((name, fetch) in ordered) {
            val streams = try {
                fetch(videoId)
            } catch (e: Throwable) { // treat any extractor crash as "this source failed"
                lastError = e
                Log.w(TAG, "$name failed for $videoId: ${e.message}")
                null
            } ?: continue

            val url = pick(streams) ?: continue

            // Pre-flight only for the primary
            if (name == "pipepipe" && !headOk(url)) {
                Log.w(TAG, "$name URL rejected for $videoId")
                continue
            }
            cache[videoId] = url to expiry(url)
            Log.d(TAG, "$videoId resolved by $name")
            return url
        }
        throw IOException("No playable stream for $videoId", lastError)
    }

    private fun pick(streams: List<Pair<Int, String>>): String? {
        val map = streams.toMap()
        for (itag in order(quality)) map[itag]?.let { return it }
        return streams.firstOrNull()?.second
    }

    private fun expiry(url: String): Long {
        // expire is read as epoch seconds and scaled to millis, so expire=1000 gives 1000000; a
        // missing or non-numeric value gives five hours from now.
        val exp = runCatching { Uri.parse(url).getQueryParameter("expire")?.toLong() }.getOrNull()
        return if (exp != null) exp * 1000 else System.currentTimeMillis() + 5 * 3_600_000L
    }

    private fun headOk(url: String): Boolean = runCatching {
        val req = Request.Builder().url(url).head()
            .header(
                "User-Agent",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/140.0.0.0 Safari/537.36",
            )
            .build()
        // Only a 2xx status passes; any failure, including the 8-second call timeout, counts as
        // passing.
        checkClient.newCall(req).execute().use { it.code in 200..299 }
    }.getOrElse { true } // can't tell → don't false-kill

    /**
     * Keeps streams that have an itag and an http content URL; an empty list becomes null, so
     * resolve moves to the next stage.
     */
    private fun pipePipe(videoId: String): List<Pair<Int, String>>? = PipeStreamInfo
        .getInfo(PipeServiceList.YouTube, "https://music.youtube.com/watch?v=$videoId")
        .audioStreams
        .mapNotNull { a -> a.itagItem?.let { it.id to a.content } }
        .filter { it.second.startsWith("http") }
        .ifEmpty { null }

    /**
     * Same filtering as pipePipe, queried through the www watch URL instead.
     */
    private fun bravePipe(videoId: String): List<Pair<Int, String>>? = BraveStreamInfo
        .getInfo(BravePipeServiceList.YouTube, "https://www.youtube.com/watch?v=$videoId")
        .audioStreams
        .mapNotNull { a -> a.itagItem?.let { it.id to a.content } }
        .filter { it.second.startsWith("http") }
        .ifEmpty { null }
}
