/*
 * Keeps the app's settings in one private SharedPreferences store and mirrors each setting in a
 * StateFlow so observers see changes at once. init must run before any setter, because sp is
 * lateinit. init loads every key and falls back to a default when a key is missing or cannot be
 * parsed. Each setter updates its flow first and then writes to disk. Quality is also pushed into
 * StreamResolver, and list values are stored as JSON array strings.
 */
package com.rentanex.music.data

import android.content.Context
import android.content.SharedPreferences
import com.rentanex.music.net.AudioQuality
import com.rentanex.music.net.StreamResolver
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object Prefs {
    private lateinit var sp: SharedPreferences

    private val _quality = MutableStateFlow(AudioQuality.HIGH)
    val quality: StateFlow<AudioQuality> = _quality

    private val _autoplay = MutableStateFlow(true)
    val autoplay: StateFlow<Boolean> = _autoplay

    private val _theme = MutableStateFlow(ThemeMode.SYSTEM)
    val theme: StateFlow<ThemeMode> = _theme

    private val _glass = MutableStateFlow(GlassSettings())
    val glass: StateFlow<GlassSettings> = _glass

    private val _recent = MutableStateFlow<List<String>>(emptyList())
    val recentSearches: StateFlow<List<String>> = _recent

    private val _onboarded = MutableStateFlow(false)
    val onboarded: StateFlow<Boolean> = _onboarded

    private val _genres = MutableStateFlow<List<String>>(emptyList())
    val genres: StateFlow<List<String>> = _genres

    private val _language = MutableStateFlow("")
    val language: StateFlow<String> = _language

    fun init(context: Context) {
        sp = context.getSharedPreferences("comet_music", Context.MODE_PRIVATE)
        // valueOf throws for a stored name that is not an AudioQuality constant, and runCatching
        // turns that into HIGH.
        _quality.value =
            runCatching {
                AudioQuality.valueOf(
                    sp.getString("quality", null) ?: AudioQuality.HIGH.name
                )
            }
                .getOrElse { AudioQuality.HIGH }
        // Keeps StreamResolver in step with the loaded value, as setQuality does on every later
        // change.
        StreamResolver.quality = _quality.value
        _autoplay.value = sp.getBoolean("autoplay", true)
        _theme.value =
            runCatching {
                ThemeMode.valueOf(sp.getString("theme", null) ?: ThemeMode.SYSTEM.name)
            }
                .getOrElse { ThemeMode.SYSTEM }
        // Each glass field falls back to the matching field of a default GlassSettings, so a
        // partly written set still loads.
        _glass.value =
            GlassSettings().let {
                GlassSettings(
                    blur = sp.getFloat("glass_blur2", it.blur),
                    refraction = sp.getFloat("glass_refraction2", it.refraction),
                    tint = sp.getFloat("glass_tint2", it.tint),
                    dispersion = sp.getBoolean("glass_dispersion2", it.dispersion),
                )
            }
        // A value that is not a JSON array of strings makes the whole list load as empty.
        _recent.value =
            runCatching {
                val a = org.json.JSONArray(sp.getString("recent_searches", "[]"))
                (0 until a.length()).map { a.getString(it) }
            }
                .getOrElse { emptyList() }
        _onboarded.value = sp.getBoolean("onboarded", false)
        _genres.value =
            runCatching {
                val a = org.json.JSONArray(sp.getString("genres", "[]"))
                (0 until a.length()).map { a.getString(it) }
            }
                .getOrElse { emptyList() }
        _language.value = sp.getString("language", "") ?: ""
    }

    fun setOnboarded(done: Boolean) {
        _onboarded.value = done
        sp.edit().putBoolean("onboarded", done).apply()
    }

    fun setGenres(ids: List<String>) {
        _genres.value = ids
        sp.edit().putString("genres", org.json.JSONArray(ids).toString()).apply()
    }

    fun setLanguage(tag: String) {
        _language.value = tag
        // commit writes synchronously and blocks the calling thread, while the other setters use
        // apply, which writes in the background.
        sp
            .edit()
            .putString("language", tag)
            .commit()
    }

    fun setQuality(q: AudioQuality) {
        _quality.value = q
        StreamResolver.quality = q
        sp.edit().putString("quality", q.name).apply()
    }

    fun setAutoplay(on: Boolean) {
        _autoplay.value = on
        sp.edit().putBoolean("autoplay", on).apply()
    }

    fun setTheme(mode: ThemeMode) {
        _theme.value = mode
        sp.edit().putString("theme", mode.name).apply()
    }

    fun setGlass(g: GlassSettings) {
        _glass.value = g
        sp
            .edit()
            .putFloat("glass_blur2", g.blur)
            .putFloat("glass_refraction2", g.refraction)
            .putFloat("glass_tint2", g.tint)
            .putBoolean("glass_dispersion2", g.dispersion)
            .apply()
    }

    /**
     * The query is trimmed and put first, any case-insensitive duplicate is dropped, and the list
     * is capped at 12. For example, adding " jazz " to ["rock","Jazz"] gives ["jazz","rock"].
     * Blank input is ignored.
     */
    fun addRecentSearch(q: String) {
        val s = q.trim()
        if (
            s
                .isEmpty()
        ) {
            return
        }
        val list = (listOf(s) + _recent.value.filter { !it.equals(s, true) }).take(12)
        _recent.value = list
        sp.edit().putString("recent_searches", org.json.JSONArray(list).toString()).apply()
    }

    fun clearRecentSearches() {
        _recent.value = emptyList()
        // With the key removed, init reads the "[]" default and loads an empty list.
        sp.edit().remove("recent_searches").apply()
    }
}
