/*
 * Stores the chosen language under "language" in shared preferences and applies it by wrapping a
 * Context in a configuration for that locale. An empty value means following the device locale
 * held in systemLocale. wrap also sets the JVM default locale, which language() reads, while
 * region() uses the captured device locale.
 */
package com.rentanex.music.data

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Per-app language overlay applied on top of the Activity context. */
object LocaleHelper {
    // The device locale, captured before any language overlay is applied.
    @Volatile private var systemLocale: Locale = Locale.getDefault()

    fun getSystemLocale(): Locale = systemLocale

    /**
     * This must run before wrap sets the default, or it records the overlay instead of the device
     * locale.
     */
    fun captureSystemLocale() {
        systemLocale = Locale.getDefault()
    }

    /**
     * The first entry, an empty tag with a null label, means following the system.
     */
    val languages: List<Pair<String, String?>> = listOf(
        "" to null, // "" = follow system
        "en" to "English", "it" to "Italiano", "es" to "Español", "fr" to "Français",
        "de" to "Deutsch", "pt" to "Português", "pl" to "Polski", "ru" to "Русский",
        "tr" to "Türkçe",
    )

    fun saved(context: Context): String =
        context.getSharedPreferences("comet_music", Context.MODE_PRIVATE)
            .getString("language", "").orEmpty()

    fun wrap(base: Context): Context {
        val lang = saved(base)
        val locale = if (lang.isEmpty()) systemLocale else Locale.forLanguageTag(lang)
        // Set even when following the system, which restores the device locale after an earlier
        // overlay.
        Locale.setDefault(locale)
        if (lang.isEmpty()) return base
        val config = Configuration(base.resources.configuration).apply { setLocale(locale) }
        return base.createConfigurationContext(config)
    }

    fun region(): String {
        val country = systemLocale.country
        // Taken from the device locale, not the chosen language, and anything but two letters
        // falls back to "US".
        return if (country.length == 2) country else "US"
    }

    /**
     * Reflects the locale last set by wrap, with an empty language reported as "en".
     */
    fun language(): String = Locale.getDefault().language.ifEmpty { "en" }
}
