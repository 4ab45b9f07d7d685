/*
 * Runs a single app-wide music player that turns song ids into playable streams and exposes player
 * state as flows for the UI. `init` builds two disk caches, a data source chain that reads
 * downloads first, then the playback cache, then the network, and a `DownloadManager` that fills
 * the download cache. Each media request passes through a resolver that replaces the item's watch
 * URI with a fresh stream URL unless the bytes are already cached. A player listener and a polling
 * loop copy player state into the flows, retry failed items, and append radio pages when the queue
 * nears its end. UI calls such as `play`, `enqueue` and `download` only change the player or send
 * requests to the download service.
 */
package com.rentanex.music.playback

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.ContentMetadata
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.rentanex.music.R
import com.rentanex.music.data.Library
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.ArtistRef
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.Song
import com.rentanex.music.net.StreamResolver
import com.rentanex.music.net.hiRes
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

@OptIn(UnstableApi::class)
object PlayerHub {

    private lateinit var app: Application
    /**
     * Main.immediate keeps every player call on the main thread, and SupervisorJob keeps a failed
     * radio job from cancelling the polling loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    lateinit var player: ExoPlayer
        private set
    lateinit var downloadManager: DownloadManager
        private set

    private lateinit var playerCache: SimpleCache
    private lateinit var downloadCache: SimpleCache

    /**
     * Maps song id to the full Song given to `toMediaItem` or `download`, so `toSong` can return
     * the original object instead of rebuilding one from media metadata.
     */
    private val known = ConcurrentHashMap<String, Song>()

    private val _current = MutableStateFlow<Song?>(null)
    val current: StateFlow<Song?> = _current
    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying
    private val _buffering = MutableStateFlow(false)
    val buffering: StateFlow<Boolean> = _buffering
    private val _position = MutableStateFlow(0L)
    val position: StateFlow<Long> = _position
    private val _duration = MutableStateFlow(0L)
    val duration: StateFlow<Long> = _duration
    private val _queue = MutableStateFlow<List<Song>>(emptyList())
    val queue: StateFlow<List<Song>> = _queue
    private val _queueIndex = MutableStateFlow(-1)
    val queueIndex: StateFlow<Int> = _queueIndex
    private val _repeatMode = MutableStateFlow(Player.REPEAT_MODE_OFF)
    val repeatMode: StateFlow<Int> = _repeatMode
    private val _shuffle = MutableStateFlow(false)
    val shuffle: StateFlow<Boolean> = _shuffle
    private val _downloads = MutableStateFlow<Map<String, Download>>(emptyMap())
    val downloads: StateFlow<Map<String, Download>> = _downloads

    /**
     * Carries string resource ids for one-off notices; the 8 extra slots let `tryEmit` return
     * without suspending, and it returns false once they are full.
     */
    private val _messages = MutableSharedFlow<Int>(extraBufferCapacity = 8)
    val messages: SharedFlow<Int> = _messages

    /**
     * Counts reattempts per media id; an entry is removed when that item starts playing or when
     * `handleError` gives up on it.
     */
    private val retries = HashMap<String, Int>()
    private var radioJob: Job? = null
    /**
     * The song id the current radio was started from, paired with the continuation token needed to
     * request its next page.
     */
    private var radioSeed: String? = null
    private var radioToken: String? = null

    /**
     * Must run once before any other member is used, because the caches, player and download
     * manager are all lateinit; both caches share one database provider.
     */
    fun init(application: Application) {
        app = application
        val db = StandaloneDatabaseProvider(app)
        // Streamed audio is kept in the app cache directory and evicted least-recently-used once
        // it passes 512 MiB.
        playerCache = SimpleCache(
            File(app.cacheDir, "exo_player"), LeastRecentlyUsedCacheEvictor(512L * 1024 * 1024), db,
        )
        // Downloads live in the files directory with no evictor, so they stay until removed
        // through `removeDownload` or the download service.
        downloadCache = SimpleCache(File(app.filesDir, "exo_downloads"), NoOpCacheEvictor(), db)

        val upstream = DefaultDataSource.Factory(app, DefaultHttpDataSource.Factory().setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/140.0.0.0 Safari/537.36").setConnectTimeoutMs(15000).setReadTimeoutMs(20000).setAllowCrossProtocolRedirects(true))
        // The outer layer reads the download cache but never writes to it, because its write sink
        // is null; misses fall through to the inner layer, which reads and fills the player cache
        // from the network. After a cache error, the flag makes the request bypass the cache.
        val cacheFactory = CacheDataSource.Factory()
            .setCache(downloadCache)
            .setUpstreamDataSourceFactory(
                CacheDataSource.Factory()
                    .setCache(playerCache)
                    .setUpstreamDataSourceFactory(upstream),
            )
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        // Every playback request is rewritten by `resolveForPlayback` when it is opened, before
        // the cache chain sees it.
        val resolving = ResolvingDataSource.Factory(cacheFactory) { spec -> resolveForPlayback(spec) }

        player = ExoPlayer.Builder(app)
            .setMediaSourceFactory(DefaultMediaSourceFactory(resolving))
            .setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true)
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()
        player.addListener(listener)

        // Download requests skip both caches and go straight to the network after resolving;
        // `DownloadManager` writes the data into `downloadCache` itself.
        val downloadResolving = ResolvingDataSource.Factory(upstream) { spec -> resolveForDownload(spec) }
        // Two worker threads match the limit of two parallel downloads set just below.
        downloadManager = DownloadManager(app, db, downloadCache, downloadResolving, Executors.newFixedThreadPool(2)).apply {
            maxParallelDownloads = 2
            addListener(object : DownloadManager.Listener {
                override fun onDownloadChanged(manager: DownloadManager, download: Download, finalException: Exception?) { refreshDownloads() }
                override fun onDownloadRemoved(manager: DownloadManager, download: Download) { refreshDownloads() }
            })
        }
        refreshDownloads()

        // Polls state the player does not push: position every 250 ms while playing and every 1000
        // ms otherwise, plus download progress while any download is active.
        scope.launch {
            while (isActive) {
                _position.value = player.currentPosition
                val d = player.duration
                // When the player has no duration yet, it falls back to the song's own length; for
                // example, a durationSec of 215 gives 215000 ms, and with neither value it gives
                // 0.
                _duration.value = if (d != C.TIME_UNSET && d > 0) d else (_current.value?.durationSec?.toLong() ?: 0) * 1000
                if (downloadManager.currentDownloads.isNotEmpty()) refreshDownloads()
                delay(if (player.isPlaying) 250 else 1000)
            }
        }
    }

    private const val TAG = "PlayerHub"
    private const val CHUNK = 5L * 1024 * 1024

    /**
     * Reports true only when the content length is known and every byte from `position` to the end
     * is stored. For example, a length of 10,000,000 at position 4,000,000 checks 6,000,000 bytes.
     */
    private fun isFullyCached(cache: Cache, key: String, position: Long): Boolean {
        val len = ContentMetadata.getContentLength(cache.getContentMetadata(key))
        return len > 0 && cache.isCached(key, position, len - position)
    }

    private fun idOf(spec: DataSpec): String {
        // The key is the song id because items and downloads set it as their custom cache key;
        // without it, the `v` query parameter is used, and with neither the load fails with an
        // `IOException`.
        return spec.key ?: spec.uri.getQueryParameter("v") ?: throw IOException("No media id")
    }

    // Cached items are read as-is; otherwise a fresh stream URL is resolved. Requests are limited to CHUNK bytes.
    private fun resolveForPlayback(spec: DataSpec): DataSpec {
        // The download cache is checked first, then the player cache; only when neither holds the
        // rest of the item from the requested position does `StreamResolver` get called.
        val key = idOf(spec)
        return if (isFullyCached(downloadCache, key, spec.position) || isFullyCached(playerCache, key, spec.position)) {
            spec.subrange(spec.uriPositionOffset, CHUNK)
        } else {
            // Only the URI changes, so the cache key stays the song id, and bytes fetched from the
            // resolved URL are cached under that id.
            spec.withUri(Uri.parse(StreamResolver.resolve(key))).subrange(spec.uriPositionOffset, CHUNK)
        }
    }

    private fun resolveForDownload(spec: DataSpec): DataSpec {
        val key = idOf(spec)
        // No range cap applies here; `DownloadManager` decides the ranges it fetches.
        return spec.withUri(Uri.parse(StreamResolver.resolve(key)))
    }

    private val listener = object : Player.Listener {
        // On each item change this refreshes the current song, records it in history, and checks
        // whether the radio queue needs more songs.
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            syncCurrent()
            _current.value?.let(Library::addHistory)
            maybeExtendRadio()
        }
        override fun onTimelineChanged(timeline: Timeline, reason: Int) = syncQueue()
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _isPlaying.value = isPlaying
            // Once an item actually plays, its retry count is dropped so later errors on it get
            // fresh retries.
            if (isPlaying) player.currentMediaItem?.mediaId?.let(retries::remove)
        }
        override fun onPlaybackStateChanged(state: Int) {
            _buffering.value = state == Player.STATE_BUFFERING
            // Reaching the end of the queue also tries to extend the radio, so playback can
            // continue with new songs.
            if (state == Player.STATE_ENDED) maybeExtendRadio()
        }
        override fun onRepeatModeChanged(repeatMode: Int) { _repeatMode.value = repeatMode }
        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) { _shuffle.value = shuffleModeEnabled }
        override fun onPlayerError(error: PlaybackException) = handleError(error)
    }

    /**
     * Each media id gets up to two retries: with tries at 0 or 1 the count goes up, the cached
     * stream URL is invalidated so the next prepare resolves a new one, and playback restarts. At
     * 2 it emits an error notice and moves to the next item if there is one.
     */
    private fun handleError(error: PlaybackException) {
        val id = player.currentMediaItem?.mediaId ?: return
        Log.w(TAG, "playback error on $id: ${error.errorCodeName} ${error.message}")
        val tries = retries[id] ?: 0
        if (tries < 2) {
            retries[id] = tries + 1
            StreamResolver.invalidate(id)
            player.prepare(); player.play()
            return
        }
        retries.remove(id)
        _messages.tryEmit(R.string.playback_error)
        if (player.hasNextMediaItem()) { player.seekToNextMediaItem(); player.prepare(); player.play() }
    }

    /**
     * Falls back to a Song built from the item's metadata when the id is not in `known`.
     */
    private fun toSong(item: MediaItem): Song {
        return known[item.mediaId] ?: Song(
            id = item.mediaId, title = item.mediaMetadata.title?.toString().orEmpty(),
            artists = listOfNotNull(item.mediaMetadata.artist?.toString()?.let { ArtistRef(it) }),
            album = item.mediaMetadata.albumTitle?.toString(), thumbnail = item.mediaMetadata.artworkUri?.toString(),
        )
    }

    private fun syncCurrent() {
        val item = player.currentMediaItem
        _current.value = item?.let { toSong(it) }
        _queueIndex.value = player.currentMediaItemIndex
    }

    private fun syncQueue() {
        // Rebuilds the whole list from the timeline on every change, so queue order always matches
        // the player, including inserts and removals.
        val list = (0 until player.mediaItemCount).map { toSong(player.getMediaItemAt(it)) }
        _queue.value = list
        syncCurrent()
    }

    /**
     * Registers the song in `known` as a side effect. The URI carries the id in its `v` parameter
     * and the custom cache key carries the same id, which together are what `idOf` reads.
     */
    private fun toMediaItem(song: Song): MediaItem {
        known[song.id] = song
        return MediaItem.Builder()
            .setMediaId(song.id)
            .setUri("https://music.youtube.com/watch?v=${song.id}")
            .setCustomCacheKey(song.id)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(song.title).setArtist(song.artistText).setAlbumTitle(song.album)
                    .setArtworkUri(song.thumbnail.hiRes()?.let { Uri.parse(it) })
                    .build(),
            ).build()
    }

    /**
     * Any failure from starting the service is caught and ignored, and playback setup continues.
     */
    private fun ensureService() { runCatching { app.startService(Intent(app, PlaybackService::class.java)) } }

    /**
     * Replaces the queue and cancels any radio state. The start index is clamped, so with 3 songs
     * a `startIndex` of 7 becomes 2, and shuffle mode is turned off so items play in the given
     * order.
     */
    fun play(songs: List<Song>, startIndex: Int = 0, radio: Boolean = false) {
        if (songs.isEmpty()) return
        ensureService()
        radioJob?.cancel(); radioSeed = null; radioToken = null
        val start = startIndex.coerceIn(0, songs.lastIndex)
        player.shuffleModeEnabled = false
        player.setMediaItems(songs.map(::toMediaItem), start, 0L)
        player.prepare(); player.play()
        // The radio is seeded from the song that actually starts, after clamping.
        if (radio) startRadio(songs[start])
    }

    fun playRadio(song: Song) = play(listOf(song), 0, radio = true)
    /**
     * Randomises the list once before queueing rather than turning on the player's shuffle mode.
     */
    fun shuffle(songs: List<Song>) = play(songs.shuffled(), 0, radio = false)

    /**
     * With an empty queue this falls back to `play`; otherwise the song is inserted right after
     * the current item.
     */
    fun playNext(song: Song) {
        if (player.mediaItemCount == 0) { play(listOf(song)); return }
        player.addMediaItem(player.currentMediaItemIndex + 1, toMediaItem(song))
        _messages.tryEmit(R.string.will_play_next)
    }

    fun enqueue(song: Song) {
        if (player.mediaItemCount == 0) { play(listOf(song)); return }
        player.addMediaItem(toMediaItem(song))
        _messages.tryEmit(R.string.added_to_queue)
    }

    /**
     * Out-of-range indexes and the currently playing item are ignored.
     */
    fun removeAt(index: Int) { if (index in 0 until player.mediaItemCount && index != player.currentMediaItemIndex) player.removeMediaItem(index) }

    fun skipTo(index: Int) {
        if (index !in 0 until player.mediaItemCount) return
        player.seekToDefaultPosition(index)
        // An idle player, for example after an error, must be prepared before `play` has any
        // effect.
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        player.play()
    }

    fun toggle() {
        if (player.isPlaying) player.pause() else {
            if (player.playbackState == Player.STATE_IDLE) player.prepare()
            // After the queue has ended, resuming restarts the current item from its default
            // position.
            if (player.playbackState == Player.STATE_ENDED) player.seekToDefaultPosition()
            player.play()
        }
    }

    fun next() { if (player.hasNextMediaItem()) player.seekToNextMediaItem(); player.play() }
    fun previous() {
        // More than 3 s into a song, or with nothing before it, this restarts the song; at 2000 ms
        // with an earlier item, it goes back to that item.
        if (player.currentPosition > 3000 || !player.hasPreviousMediaItem()) player.seekTo(0) else player.seekToPreviousMediaItem()
        player.play()
    }
    fun seekTo(ms: Long) = player.seekTo(ms.coerceAtLeast(0))

    fun cycleRepeat() {
        // Cycles off, then all, then one, then back to off.
        player.repeatMode = when (player.repeatMode) {
            Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
            else -> Player.REPEAT_MODE_OFF
        }
    }
    fun toggleShuffle() { player.shuffleModeEnabled = !player.shuffleModeEnabled }

    /**
     * Drops songs whose ids are already queued, as well as duplicates within the page itself.
     */
    private fun appendUnique(songs: List<Song>) {
        val existing = HashSet<String>()
        for (i in 0 until player.mediaItemCount) existing.add(player.getMediaItemAt(i).mediaId)
        val fresh = songs.filter { it.id !in existing }.distinctBy { it.id }
        if (fresh.isNotEmpty()) player.addMediaItems(fresh.map(::toMediaItem))
    }

    /**
     * Fetches the first radio page in the background and keeps its continuation; a failed fetch
     * simply leaves the queue as it is.
     */
    private fun startRadio(seed: Song) {
        radioJob?.cancel()
        radioSeed = seed.id; radioToken = null
        radioJob = scope.launch {
            val page = runCatching { InnerTube.radio(seed.id) }.getOrNull() ?: return@launch
            radioToken = page.continuation
            appendUnique(page.songs)
        }
    }

    /**
     * Extends the queue only with autoplay on, repeat off, a non-empty queue and no radio fetch in
     * flight. For example, with 10 items at index 7 there are 2 left, so it fetches, while at
     * index 6 there are 3, so it returns.
     */
    private fun maybeExtendRadio() {
        if (!Prefs.autoplay.value) return
        if (player.repeatMode != Player.REPEAT_MODE_OFF) return
        if (player.mediaItemCount == 0) return
        if (radioJob?.isActive == true) return
        val remaining = player.mediaItemCount - 1 - player.currentMediaItemIndex
        if (remaining > 2) return
        val seed = radioSeed; val token = radioToken
        // Captured before the fetch so that, if the queue had already finished, playback can move
        // on to the first appended song afterwards.
        val wasEnded = player.playbackState == Player.STATE_ENDED
        radioJob = scope.launch {
            // A continuation page is tried first; with no seed or token, or an empty or failed
            // page, a new radio is started from the current song.
            val page = if (seed != null && token != null) runCatching { InnerTube.radioMore(seed, token) }.getOrNull() else null
            if (page != null && page.songs.isNotEmpty()) {
                radioToken = page.continuation
                appendUnique(page.songs)
            } else {
                val song = _current.value ?: return@launch
                radioSeed = song.id
                val fresh = runCatching { InnerTube.radio(song.id) }.getOrNull() ?: return@launch
                radioToken = fresh.continuation
                appendUnique(fresh.songs)
            }
            if (wasEnded && player.hasNextMediaItem()) { player.seekToNextMediaItem(); player.play() }
        }
    }

    /**
     * Reads the whole download index into a map keyed by request id; if reading fails partway,
     * whatever was read so far is published.
     */
    fun refreshDownloads() {
        val map = LinkedHashMap<String, Download>()
        runCatching {
            downloadManager.downloadIndex.getDownloads().use { cursor ->
                while (cursor.moveToNext()) {
                    val download = cursor.download
                    map[download.request.id] = download
                }
            }
        }
        _downloads.value = map
    }

    /**
     * The song is stored as JSON in the request data so `songOf` can rebuild it, and the cache key
     * is the id so playback finds the downloaded bytes.
     */
    fun download(song: Song) {
        known[song.id] = song
        val request = DownloadRequest.Builder(song.id, Uri.parse("https://music.youtube.com/watch?v=${song.id}"))
            .setCustomCacheKey(song.id)
            .setData(song.toJson().toString().toByteArray(Charsets.UTF_8))
            .build()
        DownloadService.sendAddDownload(app, DownloadsService::class.java, request, false)
        _messages.tryEmit(R.string.download_started)
    }

    fun removeDownload(id: String) {
        DownloadService.sendRemoveDownload(app, DownloadsService::class.java, id, false)
        _messages.tryEmit(R.string.download_removed)
    }

    /**
     * Returns null when the stored data is missing or is not valid song JSON.
     */
    fun songOf(download: Download): Song? = runCatching {
        Song.fromJson(JSONObject(String(download.request.data, Charsets.UTF_8)))
    }.getOrNull()

    /**
     * Counts only the streaming cache, not downloads, and reports 0 if the query fails.
     */
    fun cacheSize(): Long = runCatching { playerCache.cacheSpace }.getOrDefault(0)

    /**
     * Removes every resource from the streaming cache on a separate thread, leaving downloads
     * untouched; errors stop the loop silently.
     */
    fun clearCache() {
        Thread {
            runCatching { playerCache.keys.toList().forEach { playerCache.removeResource(it) } }
        }.start()
    }
}
