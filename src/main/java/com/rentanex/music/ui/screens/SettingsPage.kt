/*
 * Renders the settings screen as a lazy list that mixes fixed item bodies from
 * ComposableSingletonsSettingsScreen with groups that read Prefs flows and write every change back
 * through Prefs setters. Language changes go through applyLanguage, which saves the tag and then
 * recreates the activity. The glass group shares one backdrop between a gradient and a
 * GlassSurface, so the preview redraws with the current glass settings. The file also supplies
 * shared row building blocks (group surfaces and titles, radio and switch rows) and a custom
 * slider whose drawing reads the value, while its pointer handling is handed to sliderRowDrag;
 * setSliderRowValue maps a touch position onto the range.
 */
package com.rentanex.music.ui.screens

import android.app.Activity
import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentanex.music.R
import com.rentanex.music.data.LocaleHelper
import com.rentanex.music.data.Prefs
import com.rentanex.music.data.ThemeMode
import com.rentanex.music.net.AudioQuality
import com.rentanex.music.playback.PlayerHub
import com.rentanex.music.ui.LocalNavigator
import com.rentanex.music.ui.Route
import com.rentanex.music.ui.glass.GlassSurface
import com.rentanex.music.ui.glass.glassSource
import com.rentanex.music.ui.glass.rememberGlassBackdrop
import com.rentanex.music.ui.icons.CometIcons

/**
 * Settings: credits, audio quality, autoplay, theme, language, the glass look with a live preview,
 * and the playback cache. Every change is written through [Prefs] at once.
 */
@Composable
fun SettingsPage(contentPadding: PaddingValues) {
    val context = LocalContext.current
    val quality by Prefs.quality.collectAsStateWithLifecycle()
    val autoplay by Prefs.autoplay.collectAsStateWithLifecycle()
    val theme by Prefs.theme.collectAsStateWithLifecycle()
    val language by Prefs.language.collectAsStateWithLifecycle()
    val glass by Prefs.glass.collectAsStateWithLifecycle()
    // The cache size is read once, when this state is first created; it is not refreshed while the
    // screen stays open, and only the clear button changes it, setting it to zero.
    var cacheSize by remember { mutableLongStateOf(PlayerHub.cacheSize()) }
    val singletons = ComposableSingletonsSettingsScreen

    LazyColumn(Modifier.fillMaxSize(), contentPadding = contentPadding) {
        item(content = singletons.topSpacer)
        item(content = singletons.settingsTitle)
        item(content = singletons.creditsCard)
        item(content = singletons.audioTitle)
        item {
            Group {
                Label(stringResource(R.string.audio_quality))
                // zip pairs enum entries with labels by position, so the label list must follow
                // AudioQuality's declaration order, and zip stops at the shorter list: a fourth
                // quality would get no row.
                AudioQuality.entries.zip(listOf(R.string.quality_high, R.string.quality_normal, R.string.quality_low))
                    .forEach { (q, label) -> RadioRow(stringResource(label), q == quality) { Prefs.setQuality(q) } }
            }
        }
        item(content = singletons.playbackTitle)
        // The setter reference is used directly as the switch callback, so every toggle is written
        // to Prefs at once.
        item { Group { SwitchRow(stringResource(R.string.autoplay), autoplay, Prefs::setAutoplay) } }
        item(content = singletons.lookTitle)
        item {
            Group {
                Label(stringResource(R.string.theme))
                // Same positional pairing as the quality list: the labels must match ThemeMode's
                // declaration order.
                ThemeMode.entries.zip(listOf(R.string.theme_system, R.string.theme_dark, R.string.theme_light))
                    .forEach { (mode, label) -> RadioRow(stringResource(label), mode == theme) { Prefs.setTheme(mode) } }
                Label(stringResource(R.string.language))
                // A null name marks the follow-system entry, as in the onboarding language step.
                LocaleHelper.languages.forEach { (tag, name) ->
                    RadioRow(name ?: stringResource(R.string.follow_system), tag == language) { applyLanguage(context, tag) }
                }
            }
        }
        item {
            Group {
                // The same backdrop object is passed both to glassSource on the gradient and to
                // GlassSurface, which is how the surface finds what to render behind itself.
                val backdrop = rememberGlassBackdrop()
                // The gradient is the glass's backdrop; the surface above it refracts it with the
                // current settings.
                Box(Modifier.fillMaxWidth().padding(vertical = 8.dp).height(120.dp).clip(RoundedCornerShape(20.dp))) {
                    Box(
                        Modifier.fillMaxSize().glassSource(backdrop).background(
                            Brush.linearGradient(listOf(Color(0xFF8B7CFF), Color(0xFFE05AA8), Color(0xFFFFA36C)))
                        )
                    )
                    // settings receives the live glass value, so every slider or switch change
                    // shows in the preview on the next recomposition.
                    GlassSurface(
                        backdrop, 28.dp, Modifier.align(Alignment.Center).padding(horizontal = 24.dp).fillMaxWidth().height(72.dp),
                        settings = glass, content = singletons.glassPreviewControls,
                    )
                }
                // Each control writes a copy of the settings with one field changed; ranges are
                // blur 0 to 30, refraction 0 to 3 and tint 0 to 0.5.
                SliderRow(stringResource(R.string.glass_blur), glass.blur, 0f..30f) { Prefs.setGlass(glass.copy(blur = it)) }
                SliderRow(stringResource(R.string.glass_refraction), glass.refraction, 0f..3f) { Prefs.setGlass(glass.copy(refraction = it)) }
                SliderRow(stringResource(R.string.glass_tint), glass.tint, 0f..0.5f) { Prefs.setGlass(glass.copy(tint = it)) }
                SwitchRow(stringResource(R.string.glass_dispersion), glass.dispersion) { Prefs.setGlass(glass.copy(dispersion = it)) }
            }
        }
        item(content = singletons.storageTitle)
        item {
            Group {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // formatShortFileSize turns the byte count into a short, human-readable size
                    // for the current locale.
                    Text(
                        stringResource(R.string.cache_size, Formatter.formatShortFileSize(context, cacheSize)),
                        Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge,
                    )
                    // Clearing runs in the background; the size shown drops to zero at once.
                    TextButton({ PlayerHub.clearCache(); cacheSize = 0 }) { Text(stringResource(R.string.clear_cache)) }
                }
            }
        }
        item(content = singletons.aboutTitle)
        item(content = singletons.aboutGroup)
        item(content = singletons.bottomSpacer)
    }
}

/** A rounded card that opens the About page. */
@Composable
internal fun CreditsCard() {
    // Tapping anywhere on the surface pushes the About route onto the navigator.
    val nav = LocalNavigator.current
    Surface(
        onClick = { nav.push(Route.About) },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(CometIcons.artist, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(14.dp))
            Text(
                stringResource(R.string.credits), Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleMedium,
            )
            Icon(CometIcons.chevronRight, null, Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** The label above a settings group. */
@Composable
internal fun GroupTitle(text: String) {
    Text(
        text, Modifier.padding(start = 28.dp, top = 20.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall,
    )
}

/** A rounded surface stacking [content] in a column. */
@Composable
internal fun Group(content: @Composable () -> Unit) {
    // Half-alpha surfaceVariant keeps the group lighter than the credits card, which uses the same
    // color at full alpha.
    Surface(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) { content() }
    }
}

/** Saves the language (synchronously) and recreates the activity so it starts in that locale. */
internal fun applyLanguage(context: Context, tag: String) {
    // The language is stored before recreation so the new activity starts with the new tag; when
    // the context is not an Activity the cast gives null, and the language is only saved.
    Prefs.setLanguage(tag)
    (context as? Activity)?.recreate()
}

/** Sets the slider to the value at [x] within the input's width. */
internal fun setSliderRowValue(
    pointerInput: PointerInputScope,
    range: ClosedFloatingPointRange<Float>,
    latestOnChange: State<(Float) -> Unit>,
    x: Float,
) {
    // Converts the touch position into a fraction of the width, clamped so touches past either end
    // pin to the ends. For example, x = 50 on a 200px-wide input gives 0.25, and x = -10 gives 0.
    val f = (x / pointerInput.size.width).coerceIn(0f, 1f)
    // Maps the fraction linearly onto the range: 0.25 of 0..30 gives 7.5. The call goes through
    // the State holder, so it always reaches the newest callback.
    latestOnChange.value(range.start + f * (range.endInclusive - range.start))
}

@Composable
private fun Label(text: String) {
    Text(
        text, Modifier.padding(top = 8.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelLarge,
    )
}

/** A tappable row with a radio button; also used by the onboarding language step. */
@Composable
internal fun RadioRow(text: String, selected: Boolean, onClick: () -> Unit) {
    // The whole row is the click target; the radio button gets a null onClick, so it only shows
    // state and adds no separate touch target.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, null)
        Spacer(Modifier.width(8.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun SwitchRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onChange(!checked) }.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
        Switch(checked, onChange)
    }
}

/** A labelled slider: press anywhere on the track to jump there, drag to scrub. */
@Composable
private fun SliderRow(text: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    // While held is true, the thumb is drawn at 11dp instead of 9dp; the flag is handed to
    // sliderRowDrag with the other gesture inputs.
    val held = remember { mutableStateOf(false) }
    // The gesture block below is keyed only on range and is not restarted when onChange changes.
    // Reading the callback through this State means a drag always calls the newest lambda, for
    // example one that copies the latest glass settings.
    val latestOnChange = rememberUpdatedState(onChange)
    val primary = MaterialTheme.colorScheme.primary
    val track = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f)
    Column(Modifier.padding(vertical = 4.dp)) {
        Row {
            Text(text, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
            // Shows two decimals, so 7.5 reads "7.50"; format uses the default locale, so some
            // locales show a decimal comma.
            Text("%.2f".format(value), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        Canvas(
            Modifier.fillMaxWidth().height(28.dp).pointerInput(range) {
                awaitEachGesture { sliderRowDrag(held, this@pointerInput, range, latestOnChange) }
            }
        ) {
            val y = size.height / 2
            // The thumb position is the value's share of the range times the width: a value of 1.5
            // in 0..3 on a 300px canvas gives x = 150.
            val x = size.width * (value - range.start) / (range.endInclusive - range.start)
            // The faint track is drawn across the full width first, and the primary segment up to
            // the thumb is drawn over it.
            drawLine(track, Offset(0f, y), Offset(size.width, y), 4.dp.toPx(), StrokeCap.Round)
            drawLine(primary, Offset(0f, y), Offset(x, y), 4.dp.toPx(), StrokeCap.Round)
            drawCircle(primary, (if (held.value) 11 else 9).dp.toPx(), Offset(x, y))
        }
    }
}
