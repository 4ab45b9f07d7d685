package com.rentanex.music

import android.app.Application
import android.content.Context
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import com.rentanex.music.data.Library
import com.rentanex.music.data.LocaleHelper
import com.rentanex.music.data.Prefs
import com.rentanex.music.net.InnerTube
import com.rentanex.music.net.LyricsProvider
import com.rentanex.music.net.StreamResolver
import com.rentanex.music.playback.PlayerHub
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Process-level singletons: one shared OkHttp client handed to the
 * InnerTube, lyrics and stream layers, and a shared disk image cache.
 */
class CometApp : Application(), ImageLoaderFactory {

  private lateinit var http: OkHttpClient

  override fun attachBaseContext(base: Context) {
    // Capture the system locale before wrapping the context with the app locale.
    LocaleHelper.captureSystemLocale()
    super.attachBaseContext(LocaleHelper.wrap(base))
  }

  override fun onCreate() {
    super.onCreate()
    // Built before the network layers below receive it. newImageLoader also reads this lateinit
    // field, so the image loader must not be requested before onCreate runs.
    http =
      OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
    InnerTube.setHttp(http)
    LyricsProvider.setHttp(http)
    StreamResolver.init(http)
    Prefs.init(this)
    Library.init(this)
    PlayerHub.init(this)
  }

  /**
   * Server cache headers are ignored, so artwork stays on disk until evicted. The disk cache is
   * capped at 200 MiB (209,715,200 bytes) under cacheDir/images.
   */
  override fun newImageLoader(): ImageLoader =
    ImageLoader.Builder(this)
      .okHttpClient(http)
      .crossfade(true)
      .respectCacheHeaders(false)
      .diskCache {
        DiskCache.Builder()
          .directory(cacheDir.resolve("images"))
          .maxSizeBytes(200L * 1024 * 1024)
          .build()
      }
      .build()
}
